/*
 * Emulates a barcode price terminal that talks to a server over TCP. run() holds one session at a
 * time on port 6500: it connects, answers the "#ok" greeting with a version string, then reads the
 * stream one byte at a time and walks each '#' command through a length-by-length switch. Commands
 * with a payload go to trataImagem/configuraImagem, trataTexto or trataReconf02, which decode the
 * bytes and hand the results to a Controle_Display running in its own single-thread executor. The
 * fields continua, str_retorno and threadcont are shared state: readFromSocket and the handlers
 * write them, and run() reads them to decide whether the session goes on and whether the display
 * executor must be recreated. sendBarras writes a barcode onto the same output stream, but only
 * while continua is "OK".
 */
package br.com.alvonia.tc505.emulador;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//classe do terminal
class Terminal implements Runnable {

    Panel_Display pd;
    Historico his;
    Configuracoes conf;
    Socket sock;
    BufferedInputStream in;
    BufferedOutputStream out;
    /**
     * continua is "OK" while a session runs and "RESTART" once it must end; str_retorno holds the
     * text decoded by the last read, and the command checks in run() test its prefix.
     */
    String continua, str_retorno, str_send;
    byte ultimoindice;
    int alwayslive;//informa que o terminal nao tem timeout
    /**
     * Set to 1 when sendBarras sends a barcode, and back to 0 when a price or "#nfound" reply is
     * handled.
     */
    int barras_ok;
    /**
     * 0 means the display executor must be rebuilt at the next handshake; each restart path and
     * the 0xFF image command reset it.
     */
    int threadcont;
    public Gui gui;
    /**
     * The session loop in run() only stops when these are cleared; ativo is tested once per
     * connection, thread_ok once around the whole reconnect loop.
     */
    public boolean ativo, thread_ok;
    /**
     * A single-thread executor that runs cont_disp; it is shut down and replaced whenever a
     * handshake finds threadcont at 0.
     */
    ExecutorService thread;
    boolean fim_mensagem;
    ResourceBundle idioma;
    /**
     * Created anew at each successful handshake in run(), so the handlers that use it are only
     * reached after that point.
     */
    Controle_Display cont_disp;

    /**
     * Only stores the collaborators and the starting flags; no connection is made until run()
     * executes on its own thread.
     */
    public Terminal(ResourceBundle idioma, Panel_Display painel, Historico historico, Configuracoes configuracoes) {
        pd = painel;
        his = historico;
        conf = configuracoes;
        alwayslive = 0;
        barras_ok = 0;
        ativo = true;
        thread_ok = true;
        fim_mensagem = false;
        this.idioma = idioma;

        threadcont = 0;
        ultimoindice = 0;

    }

    /**
     * History lines and display texts written after this call are looked up in the new bundle.
     */
    public void setLanguage(ResourceBundle idioma) {
        this.idioma = idioma;
    }

    //converte dois dígitos hexadecimais em ASCII para um byte
    public static byte asciiToByte(byte msb, byte lsb) {
        // '0'..'9' (0x30-0x39) minus 0x30 give 0-9, and letters minus 0x37 give 'A'..'F' as 10-15,
        // so letters must be uppercase.
        byte Msb, Lsb;
        if (msb < 0x41) {
            Msb = (byte) (msb - 0x30);
        } else {
            Msb = (byte) (msb - 0x37);
        }
        if (lsb < 0x41) {
            Lsb = (byte) (lsb - 0x30);
        } else {
            Lsb = (byte) (lsb - 0x37);
        }

        // Example: '3','F' gives 3 << 4 = 48, plus 15 = 63 (0x3F); 'F','F' gives 240, which wraps
        // to -16 as a byte, plus 15 = -1, that is 0xFF.
        byte valor = (byte) (Msb << 4);
        valor += Lsb;
        return valor;

    }

    /**
     * img is the 21-character "#img" header: after the 4-character name come ten hex digit pairs,
     * and eight of them are decoded, covering characters 4 to 19. The frame data that follows is
     * read from in.
     */
    public int configuraImagem(String img, BufferedInputStream in) {
        byte[] bytes = img.getBytes();
        // Pairs in order: image index (4-5), loop count (6-7), time (8-9), frame count (10-11),
        // then size (12-15) and checksum (16-19).
        byte indice = asciiToByte(bytes[4], bytes[5]);
        byte nloops = asciiToByte(bytes[6], bytes[7]);
        byte tempo = asciiToByte(bytes[8], bytes[9]);
        byte nquadros = asciiToByte(bytes[10], bytes[11]);
        // Size and checksum are two bytes each, high byte first; & 0xFF drops the byte's sign.
        short tamanho = (short) ((asciiToByte(bytes[12], bytes[13]) & 0xFF) << 8);
        tamanho += asciiToByte(bytes[14], bytes[15]) & 0xFF;
        short cks = (short) ((asciiToByte(bytes[16], bytes[17]) & 0xFF) << 8);
        cks += asciiToByte(bytes[18], bytes[19]) & 0xFF;
        // An index of FF is not an image: it clears the display buffer and forces the display
        // executor to be rebuilt at the next handshake.
        if (indice != (byte) 0xFF) {

            try {
                // Each frame takes 1026 bytes, so 3 frames read 3078 bytes. The frame count is a
                // signed byte, so a count of 80 or more is negative; the allocation then throws
                // and 0 is returned. readNBytes waits for every frame byte, however the data is
                // split on the way.
                int qtdbytes = 1026 * nquadros;
                byte imagem[] = new byte[qtdbytes];
                in.readNBytes(imagem, 0, qtdbytes);

                // The frames are read in either mode, so the stream stays aligned on the next
                // command; only in 505 mode are they passed to the display.
                if (conf.eServer505.isSelected()) {
                    cont_disp.sendToDisp(indice, nloops, tempo, nquadros, tamanho, cks, qtdbytes, imagem);
                    Thread.sleep(100);
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
                return 0;
            }


        } else {
            pd.limpaBuffer();
            threadcont = 0;
            return 1;
        }

        // The byte widens to int with its sign, so an index of 0x85 returns -123.
        return indice;
    }

    /**
     * On entry comando holds the 4 characters already read ("#img"); the rest of the header is
     * appended after them and the frame data is left to configuraImagem.
     */
    public int trataImagem(BufferedInputStream in, byte[] comando) {
        try {

            // Bytes 4 to 20 complete the 21-byte header, and readNBytes blocks until all 17 arrive
            // or the stream ends.
            in.readNBytes(comando, 4, 17); //21
            String str = new String(comando);
            // comando is the 7000-byte buffer from run(), so the decoded string is cut to the
            // header length before it is logged and parsed.
            str = str.substring(0, 21);
            his.writeLine(idioma.getString("ParaTerminal") + str + "\n");
            return configuraImagem(str, in);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /**
     * The payload is eight fields, each a one-character length followed by that many bytes: server
     * IP, terminal IP, mask and four text lines, then one digit for the display time.
     */
    public void trataReconf02(BufferedInputStream in) {
        try {
            // The length is the character code minus '0': '5' means 5 bytes, and ':' means 10,
            // matching how the outgoing config messages encode lengths with + 0x30.
            int tamipserv = in.read() - 0x30;
            byte dados[] = new byte[tamipserv];
            in.read(dados, 0, tamipserv);
            String Ipserv = new String(dados);


            int tamipterm = in.read() - 0x30;
            dados = new byte[tamipterm];
            in.read(dados, 0, tamipterm);
            String Ipterm = new String(dados);

            int tammask = in.read() - 0x30;
            dados = new byte[tammask];
            in.read(dados, 0, tammask);
            String Msk = new String(dados);

            int tamstr1 = in.read() - 0x30;
            dados = new byte[tamstr1];
            in.read(dados, 0, tamstr1);
            String linha1 = new String(dados);

            int tamstr2 = in.read() - 0x30;
            dados = new byte[tamstr2];
            in.read(dados, 0, tamstr2);
            String linha2 = new String(dados);

            int tamstr3 = in.read() - 0x30;
            dados = new byte[tamstr3];
            in.read(dados, 0, tamstr3);
            String linha3 = new String(dados);

            int tamstr4 = in.read() - 0x30;
            dados = new byte[tamstr4];
            in.read(dados, 0, tamstr4);
            String linha4 = new String(dados);

            // The display time is a single character decoded the same way, with no length before
            // it.
            int tempoexib = in.read() - 0x30;

            conf.updateConfig02(Ipserv, Ipterm, Msk, linha1, linha2, linha3, linha4, tempoexib);

        } catch (Exception e) {

            // If the stream ends, read() returns -1, the length becomes -49 and the array
            // allocation throws, so the update is skipped and only this message is printed.
            System.out.println("Erro Reconf: " + e.getMessage());
        }

    }

    //método que realiza o tratamento da mensagem
    public void trataTexto(BufferedInputStream in, byte[] comando) {
        int tamanho1 = 0, tamanho2 = 0, tempo = 0;
        String linha1 = " ", linha2 = " ", str = " ";
        try {
            str = new String(comando);
            str = str.substring(0, 5);

            in.read(comando, 5, 1);//lê o tamanho do texto na primeira linha
            str = new String(comando);
            tamanho1 = comando[5] - 0x30;

            in.read(comando, 6, tamanho1);//lê o texto da primeira linha
            str = new String(comando);
            linha1 = str.substring(6, (6 + tamanho1));

            in.read(comando, (6 + tamanho1), 1);//lê o tamanho do texto na segunda linha
            str = new String(comando);
            tamanho2 = comando[(6 + tamanho1)] - 0x30;

            in.read(comando, (6 + tamanho1) + 1, tamanho2);//lê o texto da segunda linha
            str = new String(comando);
            linha2 = str.substring((6 + tamanho1) + 1, ((6 + tamanho1) + 1 + tamanho2));

            in.read(comando, ((6 + tamanho1) + 1 + tamanho2), 1);//lê o tempo de exibição da mensagem
            str = new String(comando);
            tempo = comando[((6 + tamanho1) + 1 + tamanho2)] - 0x30;

            in.read(comando, ((6 + tamanho1) + 1 + tamanho2) + 1, 1); //lê o byte final

            str = new String(comando);
            // The message is 5 + 1 + t1 + 1 + t2 + 1 + 1 bytes, which is 6 + t1 + t2 + 3; with
            // lengths 3 and 2 that is 14 characters.
            str = str.substring(0, (6 + tamanho1 + tamanho2 + 3));

            // Only reached when every read and substring succeeded; any failure skips the display
            // and logs an error line instead.
            cont_disp.sendToDisp(linha1,linha2,tempo);
            
        } catch (Exception e) {
            his.writeLine(idioma.getString("Erro") + "#mesg" + "\n");

        } finally {
            // Logs whatever str holds at this point, which is the trimmed full message only when
            // the parse reached the last substring.
            his.writeLine(idioma.getString("ParaTerminal") + str + "\n\n");
        }

    }

    /**
     * Outer loop: connect, greet, then read commands until continua leaves "OK"; any exception or
     * restart command falls back to a fresh connection. The nested loops end only when ativo and
     * thread_ok are cleared.
     */
    public void run() {
        // Command bytes are written into this buffer at the index equal to how many bytes of the
        // command have been read so far.
        byte dados[] = new byte[7000];
        int controle = 0, qtd;

        while (thread_ok) {
            while (ativo) {
                try {
                    // Each pass of this loop opens a new connection on port 6500. The 120-second
                    // read timeout makes a silent server end the session.
                    // The last session's socket is closed before the next one opens.
                    if (sock != null) {
                        sock.close();
                    }
                    // The server address is read from the configuration field on each attempt, so
                    // a changed address takes effect at the next reconnect.
                    sock = new Socket(conf.eip_serv.getText(), 6500);
                    in = new BufferedInputStream(sock.getInputStream());
                    out = new BufferedOutputStream(sock.getOutputStream());
                    sock.setSoTimeout(120 * 1000);

                    pd.setlinha1(idioma.getString("Conectado"));
                    pd.setlinha2(" ");
                    // A single read takes the greeting; if the stream has ended (-1) or fewer than
                    // 3 characters arrive, the substrings below throw and the catch starts a new
                    // attempt.
                    qtd = in.read(dados);//lê o ok do servidor

                    str_retorno = new String(dados);
                    str_retorno = str_retorno.substring(0, qtd);

                    // The greeting is compared without regard to case, so "#OK" is accepted too.
                    if (str_retorno.substring(0, 3).equalsIgnoreCase("#ok")) {
                        his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                        // The version string tells the server which terminal model is being
                        // emulated.
                        if (conf.eServer505.isSelected()) {
                            writeToSocket("#tc505|1.20");
                        } else {
                            writeToSocket("#tc502|2.0");
                        }
                        his.writeLine("\n");
                        pd.isEnable = true;

                        // A new display controller is made for each session, and the image and
                        // text handlers send their decoded data to it.
                        cont_disp = new Controle_Display(pd, conf);

                        // The display executor is created only when threadcont is 0. Every restart
                        // path resets threadcont to 0, so the next handshake stops the old
                        // executor's loop and submits the new cont_disp.
                        if (threadcont == 0) {
                            if (thread != null) {
                                thread.shutdownNow();
                            }
                            thread = Executors.newFixedThreadPool(1);
                            thread.execute(cont_disp);
                            threadcont++;
                        }
                        continua = "OK";

                        // Ends when a read fails or a restart command sets continua to "RESTART";
                        // the next pass of the ativo loop then reconnects.
                        while (continua.equals("OK")) { // enquanto continuar executando (sem sair)
                            // A fresh zeroed buffer per command means bytes from the previous
                            // command never show up in the decoded strings.
                            dados = new byte[7000];
                            readFromSocket(dados, 0, 1);

                            // Bytes outside a command are read and dropped until the next '#'.
                            if (dados[0] == '#') {
                                // controle is both the parse state and the count of command bytes
                                // read: 1 after '#', then 4 after the first read, and it goes up
                                // by one per case until a command matches and it is reset to 0.
                                controle++;
                                while (controle != 0) {
                                    switch (controle) {
                                        case 1:
                                            // After this read str_retorno starts with the
                                            // 4-character name; 4-character names of longer
                                            // commands go on to case 4, while an unknown name is
                                            // taken as a price reply.
                                            readFromSocket(dados, 1, 3);//lê o restante do preambulo (#img,#mes,outros)
                                            controle = 4;//liberar o controle para continuar apenas depois de analisar

                                            // An image is handled whole here, and the server gets
                                            // "#img_ok00" once the header and frames have been
                                            // read.
                                            if (str_retorno.startsWith("#img")) {//verifica se o comando é #img
                                                trataImagem(in, dados);
                                                controle = 0;
                                                writeToSocket("#img_ok00");

                                            } else if (str_retorno.startsWith("#mes") || str_retorno.startsWith("#liv") || str_retorno.startsWith("#rco") || str_retorno.startsWith("#nfo") || str_retorno.startsWith("#con") || str_retorno.startsWith("#rec") || str_retorno.startsWith("#rex") || str_retorno.startsWith("#che") || str_retorno.startsWith("#alw") || str_retorno.startsWith("#upd") || str_retorno.startsWith("#ext") || str_retorno.startsWith("#rup") || str_retorno.startsWith("#res") || str_retorno.startsWith("#par") || str_retorno.startsWith("#rpa")) {
                                                //se não for id
                                            } else { // se for preço (id#descrição|preço)

                                                // One read of up to 40 bytes after the 4 already in
                                                // the buffer; the reply is "#description|price", so
                                                // "#CAFE|9,99" gives desc "CAFE" and price "9,99".
                                                int qtdpreco = in.read(dados, 4, 40);//lê uma quantidade fixa pois a mensagem pode conter "#" que disparariam o controle de comandos.
                                                str_retorno = new String(dados);
                                                str_retorno = str_retorno.substring(0, (qtdpreco + 4));//limpar vazios após o fim da string

                                                controle = 0;

                                                // With no '|' in the reply, substring(1, -1) throws
                                                // and the session restarts through the outer catch.
                                                int pospipe = str_retorno.indexOf("|");

                                                String desc = str_retorno.substring(1, pospipe);//pular o #
                                                String preco = str_retorno.substring(pospipe + 1, str_retorno.length());
                                                // Cuts the price at a later '#', so "9,99#live?"
                                                // becomes "9,99" and the bytes after it in this read
                                                // are dropped.
                                                String price = trataPrice(preco);

                                                // An empty price, or one starting with '#', shows
                                                // only the description.
                                                if (price.length() != 0 && !price.startsWith("#")) {

                                                    cont_disp.sendPrice(desc, price);
                                                    his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                } else {

                                                    cont_disp.sendPrice(desc);
                                                    his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                }
                                                barras_ok = 0;

                                            }

                                            break;//case 1



                                        // Each case from here reads the byte at index controle, so
                                        // after case n the buffer holds n + 1 characters, and
                                        // names of exactly that length are tested.
                                        case 4:
                                            readFromSocket(dados, controle, 1);// lê o restante dos comandos
                                            controle = 5;
                                            if (str_retorno.startsWith("#mesg")) {//verifica se o comando é #mesg
                                                trataTexto(in, dados);
                                                controle = 0;
                                            }
                                            break;//case 4

                                        case 5:
                                            readFromSocket(dados, controle, 1);// lê o restante dos comandos
                                            controle = 6;

                                            // Keep-alive query: answered at once and the session
                                            // goes on.
                                            if (str_retorno.startsWith("#live?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                writeToSocket("#live");
                                                his.writeLine("\n");
                                                controle = 0;
                                            } else if (str_retorno.startsWith("#rconf")) {
                                                controle = 0;
                                            }
                                            break;//case 5

                                        case 6:
                                            readFromSocket(dados, controle, 1);// lê o restante dos comandos
                                            controle = 7;

                                            // Not-found reply: the display shows the two localized
                                            // not-found lines in place of a price.
                                            if (str_retorno.startsWith("#nfound")) {
                                                cont_disp.sendPrice(idioma.getString("NaoEncontrado1"), idioma.getString("NaoEncontrado2"));
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                controle = 0;
                                                barras_ok = 0;
                                            }
                                            break;//case 6

                                        case 7:
                                            readFromSocket(dados, 7, 1);// lê o restante dos comandos
                                            controle = 8;

                                            // Prefixes that share a start are told apart by
                                            // length: at this step "#config02?" reads "#config0",
                                            // so it fails here and is matched at case 9.
                                            if (str_retorno.startsWith("#config?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                // Each field is sent as one length character (length
                                                // + 0x30) and its text, so a 12-character text gets
                                                // '<'; the display time is appended as plain text.
                                                str_send = "#config" + (char) (conf.eip_serv.getText().length() + 0x30) + conf.eip_serv.getText() + (char) (conf.eip_term.getText().length() + 0x30) + conf.eip_term.getText() + (char) (conf.enet_mask.getText().length() + 0x30) + conf.enet_mask.getText() + (char) (conf.el1.getText().length() + 0x30) + conf.el1.getText() + (char) (conf.el2.getText().length() + 0x30) + conf.el2.getText() + conf.etime_exib.getText();
                                                writeToSocket(str_send);
                                                his.writeLine("\n");
                                                controle = 0;
                                            }
                                            break;//case 7

                                        case 8:
                                            readFromSocket(dados, 8, 1);// lê o restante dos comandos
                                            controle = 9;

                                            // Applies the new settings, then ends the session and
                                            // clears the display; the next ativo pass connects
                                            // again with the current configuration.
                                            if (str_retorno.startsWith("#reconf02")) {
                                                trataReconf02(in);
                                                controle = 0;
                                                continua = "RESTART";
                                                pd.bufimg.removeBuffer();

                                                pd.isEnable = false;
                                                threadcont = 0;
                                                // Closing here stops further reads on this socket;
                                                // the close before the next connect then acts on an
                                                // already closed socket.
                                                sock.close();

                                                Thread.sleep(1000);
                                            } else if (str_retorno.startsWith("#rextconf")) {
                                                controle = 0;
                                            }
                                            break;//case 8

                                        case 9:
                                            readFromSocket(dados, 9, 1);// lê o restante dos comandos
                                            controle = 10;

                                            // A check-live query restores the 120-second read
                                            // timeout and clears the always-live mode.
                                            if (str_retorno.startsWith("#checklive")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                sock.setSoTimeout(120 * 1000);
                                                alwayslive = 0;
                                                writeToSocket("#checklive_ok");

                                                his.writeLine("\n");
                                                controle = 0;

                                            } else if (str_retorno.startsWith("#config02?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                // Unlike "#config", the display time goes as one
                                                // character, so a non-numeric time field throws here
                                                // and ends the session.
                                                str_send = "#config02" + (char) (conf.eip_serv.getText().length() + 0x30) + conf.eip_serv.getText() + (char) (conf.eip_term.getText().length() + 0x30) + conf.eip_term.getText() + (char) (conf.enet_mask.getText().length() + 0x30) + conf.enet_mask.getText() + (char) (conf.el1.getText().length() + 0x30) + conf.el1.getText() + (char) (conf.el2.getText().length() + 0x30) + conf.el2.getText() + (char) (conf.el3.getText().length() + 0x30) + conf.el3.getText() + (char) (conf.el4.getText().length() + 0x30) + conf.el4.getText() + (char) (Integer.parseInt(conf.etime_exib.getText()) + 0x30);
                                                writeToSocket(str_send);
                                                his.writeLine("\n");
                                                controle = 0;
                                            }
                                            break;//case 9

                                        case 10:
                                            readFromSocket(dados, 10, 1);// lê o restante dos comandos
                                            controle = 11;

                                            // A timeout of 0 means reads wait with no limit, so
                                            // the session no longer ends on a silent server.
                                            if (str_retorno.startsWith("#alwayslive")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                sock.setSoTimeout(0);
                                                alwayslive = 1;
                                                writeToSocket("#alwayslive_ok");

                                                his.writeLine("\n");
                                                controle = 0;

                                            } else if (str_retorno.startsWith("#updatesoft")) {

                                                controle = 0;

                                            } else if (str_retorno.startsWith("#extconfig?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                // The last two characters are '1' or '0' for the
                                                // dynamic-IP and search-server checkboxes.
                                                str_send = "#extconfig" + (char) (conf.eip_serv.getText().length() + 0x30) + conf.eip_serv.getText() + (char) (conf.eip_term.getText().length() + 0x30) + conf.eip_term.getText() + (char) (conf.enet_mask.getText().length() + 0x30) + conf.enet_mask.getText() + (char) (conf.egateway.getText().length() + 0x30) + conf.egateway.getText() + (char) (conf.enome_serv.getText().length() + 0x30) + conf.enome_serv.getText() + (char) (conf.enome_term.getText().length() + 0x30) + conf.enome_term.getText() + (char) (conf.el1.getText().length() + 0x30) + conf.el1.getText() + (char) (conf.el2.getText().length() + 0x30) + conf.el2.getText() + (char) (conf.eend_update.getText().length() + 0x30) + conf.eend_update.getText() + (char) (conf.euser.getText().length() + 0x30) + conf.euser.getText() + (char) (conf.epass.getText().length() + 0x30) + conf.epass.getText() + (char) (Integer.parseInt(conf.etime_exib.getText()) + 0x30) + (char) (conf.eip_dinamico.isSelected() ? 0x31 : 0x30) + (char) (conf.ebusca_serv.isSelected() ? 0x31 : 0x30);
                                                writeToSocket(str_send);
                                                his.writeLine("\n");
                                                controle = 0;

                                            } else if (str_retorno.startsWith("#updconfig?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                // Sends gateway, server name, terminal name, update
                                                // address, user and password, each with its length
                                                // character.
                                                str_send = "#updconfig" + (char) (conf.egateway.getText().length() + 0x30) + conf.egateway.getText() + (char) (conf.enome_serv.getText().length() + 0x30) + conf.enome_serv.getText() + (char) (conf.enome_term.getText().length() + 0x30) + conf.enome_term.getText() + (char) (conf.eend_update.getText().length() + 0x30) + conf.eend_update.getText() + (char) (conf.euser.getText().length() + 0x30) + conf.euser.getText() + (char) (conf.epass.getText().length() + 0x30) + conf.epass.getText();
                                                writeToSocket(str_send);
                                                his.writeLine("\n");
                                                controle = 0;

                                            } else if (str_retorno.startsWith("#rupdconfig")) {
                                                // The session keeps running; only the display is
                                                // cleared, and its executor is rebuilt at the next
                                                // handshake.
                                                pd.bufimg.removeBuffer();
                                                pd.isEnable = false;
                                                threadcont = 0;
                                                controle = 0;
                                            }
                                            break;//case 10

                                        case 11:
                                            readFromSocket(dados, 11, 1);// lê o restante dos comandos
                                            controle = 12;

                                            // Four more bytes follow the name and are read before
                                            // the reply is sent.
                                            if (str_retorno.startsWith("#restartsoft")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");
                                                readFromSocket(dados, 12, 4);// lê o restante dos comandos
                                                if (str_retorno.length() >= 15) {//verifica se tem o cksum de 4 digitos 
                                                    writeToSocket("#restartsoft_ok");

                                                    his.writeLine("\n");
                                                    sock.close();
                                                    continua = "RESTART";
                                                    pd.bufimg.removeBuffer();

                                                    pd.isEnable = false;
                                                    threadcont = 0;

                                                    Thread.sleep(1000);
                                                } else {
                                                    his.writeLine(idioma.getString("Erro") + "#restartsoft" + "\n\n");
                                                }
                                                controle = 0;

                                            }
                                            break;//case 11

                                        case 12:
                                            readFromSocket(dados, 12, 1);// lê o restante dos comandos
                                            // The longest commands end here: one that matches
                                            // nothing is dropped and parsing ends.
                                            controle = 0;

                                            // Replies with the same two checkbox flags that end
                                            // "#extconfig".
                                            if (str_retorno.startsWith("#paramconfig?")) {
                                                his.writeLine(idioma.getString("ParaTerminal") + str_retorno + "\n");

                                                str_send = "#paramconfig" + (char) (conf.eip_dinamico.isSelected() ? 0x31 : 0x30) + (char) (conf.ebusca_serv.isSelected() ? 0x31 : 0x30);
                                                writeToSocket(str_send);
                                                his.writeLine("\n");
                                                controle = 0;

                                            } else if (str_retorno.startsWith("#rparamconfig")) {
                                                // As with "#rupdconfig", the display is reset but
                                                // the connection stays open.
                                                pd.bufimg.removeBuffer();
                                                pd.isEnable = false;
                                                threadcont = 0;
                                                controle = 0;
                                            }

                                            break;//case 12

                                    }//fim do switch



                                }//fim do while
                            }

                        }//fim do while continua==OK
                    } else {
                        // Any other greeting is logged as an error, and the loop goes straight to
                        // a new connection.
                        his.writeLine(idioma.getString("Erro") + "\n\n");
                    }//fim do else (se str_retorno=#ok

                } catch (Exception e) {
                    pd.setlinha2(conf.eip_serv.getText());
                    // Ending here (say, a price reply without '|') is a restart path too.
                    threadcont = 0;
                    // A pause before the next connection, so a server that is down is not called
                    // in a busy loop.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }

            }//fim do while ativo==true
        }//fim do while thread_ok==true

        //por esta linha fora dos 2 whiles a thread termina, para iniciar precisa conectar
        try {
            // Reached only after both loops end: stops the display executor, closes the socket and
            // puts the not-started text back on the display.
            thread.shutdownNow();
            sock.close();
            pd.setlinha1(idioma.getString("DisplayNIniciado1"));
            pd.setlinha2(idioma.getString("DisplayNIniciado2"));
            pd.limpaBuffer();


        } catch (Exception e) {
        }

    }//fim do método run  

    /**
     * Returns "OK", or "Send Error: " with the exception message; the text is encoded with the
     * platform default charset.
     */
    public String writeToSocket(String data) {

        try {
            // The first flush sends any bytes still buffered from an earlier write before this
            // message.
            out.flush();

            out.write(data.getBytes());
            out.flush();

            his.writeLine(idioma.getString("ParaServer") + data + "\n");

        } catch (Exception e) {
            return ("Send Error: " + e.getMessage());
        }
        return "OK";
    }

    /**
     * Reads at most qtdtotal bytes into dados at posinicial in one call; it may return fewer, and
     * a failure ends the session through continua.
     */
    public int readFromSocket(byte[] dados, int posinicial, int qtdtotal) {
        int qtd = 0;

        try {
            qtd = in.read(dados, posinicial, qtdtotal);
            // -1: the server closed the connection, which ends the session as a failed read does.
            if (qtd < 0) {
                throw new EOFException();
            }

            str_retorno = new String(dados);
            // The string always spans posinicial + qtdtotal + 1 characters, whatever the count
            // read: reading 1 byte at index 4 gives 6 characters, the last being a zero from the
            // fresh buffer.
            str_retorno = str_retorno.substring(0, qtdtotal + posinicial + 1);

        } catch (Exception e) {
            // A failed read puts the terminal into its searching state: the session is ended, the
            // display is cleared and disabled, and the executor is rebuilt at the next handshake.
            continua = "RESTART";
            str_retorno = "timeout";
            his.writeLine("Timeout.\n");
            pd.text = true;
            pd.setlinha1(idioma.getString("Procurando"));
            pd.setlinha2(conf.eip_serv.getText());
            pd.bufimg.removeBuffer();
            pd.isEnable = false;
            threadcont = 0;

        }
        // Returns the count from read: -1 at the end of the stream, 0 when the read failed.
        return qtd;
    }

    /**
     * Sends the code only while a session is running; a one-character input is treated as just the
     * Enter key and logged as a barcode error.
     */
    public void sendBarras(String barras) {

        if (continua.equals("OK")) {
            if (barras.length() > 1) {//o enter não é levado em conta
                writeToSocket(barras);
                barras_ok = 1;
            } else {
                his.writeLine(idioma.getString("ErroBarras"));
            }
        }
    }

    /**
     * Cuts at the first '#' that is not at the start: "12,50#nfound" gives "12,50", while "#x" is
     * returned whole because indexOf gives 0.
     */
    public String trataPrice(String preco) {
        if (preco.indexOf("#") > 0) {
            return preco.substring(0, preco.indexOf("#"));
        } else {
            return preco;
        }
    }
}//fim da classe terminal
