/*
 * Builds the emulator window and connects its parts: one Configuracoes instance is shared by the
 * history, the Terminal and the tabs, and the Terminal also gets the display panel. Iniciar locks
 * the settings, enables barcode input and submits the Terminal to a one-thread executor. Parar
 * clears the Terminal's flags, closes its socket and puts the not-started text back on the
 * display. All visible strings come from the Texto bundle: a language item reloads it, then
 * TrocaIdioma relabels every part.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Gui extends JFrame{
    // Configurações do terminal
    Historico historico;
    FundoBarras codbarras;
    Configuracoes config;
    GridBagConstraints constraints;
    GridBagLayout layout;
    Terminal buscapreco;
    ExecutorService thread;
    // Definição do Idioma
    Locale local;
    FundoDisp disp;
    // Abas
    Abas_TC505 abas;
    // Menu
    JMenuBar barra_de_menu;
    JMenu Term, languages;
    JMenuItem iniciar, parar, sair, portugues, espanhol, ingles, italiano;
    ResourceBundle idiomas;

    public Gui(){
        // SETA TRADUCAO // pt pt BR brasileiro // es es ES espanhol // en en US ingles
        setLanguage("BR", "pt");
        // titulo, imagem e tamanho do FrontEnd
        setIconImage(getToolkit().getImage("./images/Favicon32.ico"));
        setTitle(idiomas.getString("Titulo"));
        setSize(830,700);
        setResizable(false);
        // Menu do Emulador
        barra_de_menu = new JMenuBar();

        Term = new JMenu(idiomas.getString("MenuTerminal"));
        iniciar = new JMenuItem(idiomas.getString("ItemIniciar"));
        parar   = new JMenuItem(idiomas.getString("ItemParar"));
        sair    = new JMenuItem(idiomas.getString("ItemSair"));
        iniciar.setEnabled(true);
        // Only one of Iniciar and Parar is enabled at a time; each handler below flips both.
        parar.setEnabled(false);
        sair.setEnabled(true);
        Term.add(iniciar) ;
        Term.add(parar);
        Term.addSeparator();
        Term.add(sair);

        languages = new JMenu(idiomas.getString("MenuIdiomas"));
        portugues = new JMenuItem("Português");
        ingles = new JMenuItem("English");
        espanhol = new JMenuItem("Español");
        italiano = new JMenuItem("Italiano");
        languages.add(ingles);
        languages.add(espanhol);
        languages.add(italiano);
        languages.add(portugues);

        barra_de_menu.add(Term);
        barra_de_menu.add(languages);
        setJMenuBar(barra_de_menu);

        layout = new GridBagLayout();
        setLayout(layout);
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;

        // Created first because Historico, Terminal and Abas_TC505 all take this same instance;
        // Terminal also needs disp's display panel, so disp comes before it.
        config = new Configuracoes();

        disp = new FundoDisp();
        historico = new Historico(config);
        buscapreco = new Terminal(idiomas,disp.panel_display,historico, config);
        codbarras = new FundoBarras(buscapreco);
        // Abas
        abas = new Abas_TC505(config, historico);

        constraints.anchor = GridBagConstraints.WEST;
        // addComponente takes the row before the column, so the display goes at row 0, column 0,
        // spanning 3 by 3 cells.
        addComponente(disp,0,0,3,3);
        // Escolha da aba
        constraints.fill =GridBagConstraints.VERTICAL;
        // The tabs sit at row 0, column 4, right of the display; because the constraints object is
        // shared, this VERTICAL fill also applies to the barcode panel added next.
        addComponente(abas, 0, 4, 4, 4);
        constraints.anchor = GridBagConstraints.SOUTH;
        addComponente(codbarras, 3, 0, 3, 3);
        // Barcode entry stays off until Iniciar turns it on.
        codbarras.codbarras.setEnable(false);

        // With one worker, each Iniciar submits the same Terminal, and a second submit queues
        // behind a run still in progress instead of running beside it.
        thread = Executors.newFixedThreadPool(1);  // declara uma thread

        disp.panel_display.setlinha1(idiomas.getString("DisplayNIniciado1"));
        disp.panel_display.setlinha2(idiomas.getString("DisplayNIniciado2"));

        parar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                // Reverses Iniciar: the settings become editable, barcode input turns off, and
                // ativo and thread_ok are cleared before the socket is closed.
                config.setEnable(true);
                parar.setEnabled(false);
                iniciar.setEnabled(true);
                sair.setEnabled(true);
                codbarras.codbarras.setEnable(false);
                buscapreco.ativo = false;
                buscapreco.thread_ok = false;
                // Closing the socket ends the read that run waits in, so run returns and the next
                // Iniciar connects again.
                try {
                    // Exceptions from close are swallowed, so a failed close does not stop the
                    // reset steps that follow.
                    buscapreco.sock.close();
                } catch (Exception e) {
                }
                // mostraLoop keeps drawing only while text is false, so setting it here stops a
                // running image sequence before the buffer is cleared.
                disp.panel_display.text = true;
                buscapreco.continua = "NAO";
                disp.panel_display.isEnable = false;
                // Zero makes Historico write a fresh date and time header before the next logged
                // line.
                historico.contalog = 0;
                // limpa o buffer para apagar img ou instruções ainda nao executadas
                disp.panel_display.limpaBuffer();
                disp.panel_display.setlinha1(idiomas.getString("DisplayNIniciado1"));
                disp.panel_display.setlinha2(idiomas.getString("DisplayNIniciado2"));
                buscapreco.threadcont = 0;
            }
        });

        iniciar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                config.setEnable(false);
                parar.setEnabled(true);
                iniciar.setEnabled(false);
                sair.setEnabled(true);
                codbarras.codbarras.setEnable(true);
                buscapreco.ativo = true;
                buscapreco.thread_ok = true;
                // Clearing text lets mostraLoop show images again, and emptying the buffer drops
                // images queued during an earlier run.
                disp.panel_display.text = false;
                disp.panel_display.limpaBuffer();
                // Terminal runs as a Runnable on the worker thread, so the event thread stays free
                // for the menus.
                thread.execute(buscapreco);
           }
        });

        sair.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
               disp.panel_display.limpaBuffer();
               System.exit(0);
           }
        });

        portugues.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                setLanguage("BR","pt");
                TrocaIdioma();
            }
        });

        ingles.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                setLanguage("US","en");
                TrocaIdioma();
            }
        });

        espanhol.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                setLanguage("ES","es");
                TrocaIdioma();
            }
        });

        italiano.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                setLanguage("IT","it");
                TrocaIdioma();
           }
        });

        addWindowListener(
           new WindowAdapter(){
               @Override
               public void windowClosing(WindowEvent evt){
                   System.exit(0);
               }
           }
        );

        codbarras.codbarras.setBotaoNome(idiomas.getString("BotaoBarras"));
        historico.setNome(idiomas.getString("TituloMensagens"), idiomas.getString("BotaoLimpar"));
        config.setTextos(idiomas);
     }

     /**
      * GridBagLayout.setConstraints keeps a copy of the constraints, so later changes to the
      * shared object do not move components already added.
      */
     private void addComponente(Component c, int linha, int coluna, int largura, int altura){
         constraints.gridx = coluna;
         constraints.gridy = linha;
         constraints.gridwidth = largura;
         constraints.gridheight = altura;
         layout.setConstraints(c, constraints);
         add(c);
     }

     private void setLanguage(String pais, String idioma){
        // The arguments are swapped into Locale's language-then-country order:
        // setLanguage("US","en") builds en_US, and getBundle tries Texto_en_US, then Texto_en,
        // then falls back to the default locale or the base Texto.
        local = new Locale(idioma,pais);
        idiomas = ResourceBundle.getBundle("Texto",local);
     }

     /**
      * Reapplies every localized text from the current idiomas, including the Terminal's bundle
      * and the tab labels, which the constructor never sets; it also rewrites the display with the
      * not-started lines.
      */
     private void TrocaIdioma(){
        setTitle(idiomas.getString("Titulo"));
        Term.setText(idiomas.getString("MenuTerminal"));
        iniciar.setText(idiomas.getString("ItemIniciar"));
        parar.setText(idiomas.getString("ItemParar"));
        sair.setText(idiomas.getString("ItemSair"));
        languages.setText(idiomas.getString("MenuIdiomas"));
        disp.panel_display.setlinha1(idiomas.getString("DisplayNIniciado1"));
        disp.panel_display.setlinha2(idiomas.getString("DisplayNIniciado2"));
        codbarras.codbarras.setBotaoNome(idiomas.getString("BotaoBarras"));
        historico.setNome(idiomas.getString("TituloMensagens"), idiomas.getString("BotaoLimpar"));
        config.setTextos(idiomas);
        buscapreco.setLanguage(idiomas);
        abas.setLabel(idiomas.getString("TituloMensagens"),idiomas.getString("TituloConfiguracoes"));
     }
}
