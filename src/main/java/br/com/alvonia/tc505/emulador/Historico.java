/*
 * Shows terminal messages in a scrolling text area and, when the settings' logrecord box is
 * selected, appends each message with its time to a log file. writeLine is the entry point: it
 * adds to the texto buffer, refreshes the area and hands the same text to gravaLog. contalog
 * counts lines logged since it was last zeroed; at zero gravaLog first writes a date and time
 * header, and Gui zeroes it on Parar.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class Historico extends JPanel{
    private JTextArea mensagens;
    private JLabel titulo, branco;
    private JButton blimpar;
    private GridBagLayout layout;
    private GridBagConstraints constraints;
    private Configuracoes config;
    /**
     * Whole message history; the area is replaced by this string on each write, and Limpar resets
     * it to a single newline.
     */
    String texto;
    // log com data
    String logfile;
    int    contalog;

    public Historico(Configuracoes conf){
        config = conf;
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);
        // log com data
        logfile = "./log/log505.log";
        contalog = 0;
        branco = new JLabel(" ");
        titulo = new JLabel("Mensagens");
        blimpar = new JButton("Limpar");
        // cria listener para botao limpar terminal
        blimpar.addActionListener(
            new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt){
                    texto = "\n";
                    mensagens.setText(texto);
                }
            }
        );
        mensagens = new JTextArea(18,25);
        mensagens.setEditable(true);

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addComponente(blimpar,3,0,1,1);
        constraints.fill = GridBagConstraints.NONE;
        addComponente(branco, 0, 0, 1, 1);
        addComponente(new JScrollPane(mensagens),2,0,1,1);
        constraints.anchor = GridBagConstraints.WEST;
        mensagens.setEditable(false);
        // Not shown yet: it appears ahead of the first writeLine text, unless Limpar replaces it
        // first.
        texto = "Terminal Iniciado!\n\n";
    }

    // metodo que retorna data hora
    public String getDateTime(){
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
        // being shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    // metodo que retorna só hora
    public String getHour(){
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    // metodo que retorna so data
    public String getDate(){
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    // metodo para alimentar JtextArea de mensagens e log
    public void writeLine(String text){
        // No newline is added, so callers must supply line endings for both the area and the log.
        texto += text ;
        mensagens.setText(texto);
        gravaLog(text);
    }

    // metodo para gravar buffer em Arquivo
    public void gravaLog(String text){
        if(config.logrecord.isSelected()){
            // grava data e hora de inicio
            if(contalog == 0){
                try{
                    String strdata = getDateTime(); //pega a data e hora
                    // Opened and closed for each write, so every entry is on disk before the
                    // method returns.
                    BufferedWriter out = new BufferedWriter(new FileWriter(logfile, true));
                    out.write("\r\n=========== "+strdata+" ==========="+"\r\n");
                    out.close();

                }catch(Exception e){
                    System.out.println("Erro escreve Data");
                }
            }
            // fim da escrita de data e hora
            try{
                BufferedWriter out = new BufferedWriter(new FileWriter(logfile, true));
                // Each entry is prefixed with the HH:mm:ss time and " - "; the date appears only
                // in the header.
                out.write(getHour()+" - "+text);
                out.close();
                contalog++;
            }catch(Exception e){}
        }
    }

    private void addComponente(Component c, int linha, int coluna, int largura, int altura){
         constraints.gridx = coluna;
         constraints.gridy = linha;
         constraints.gridwidth = largura;
         constraints.gridheight = altura;
         layout.setConstraints(c, constraints);
         add(c);
     }

     public void setNome(String titulo, String botao){
         blimpar.setText(botao);
         this.titulo.setText(titulo);
     }
}
