/*
 * Builds a two-tab pane whose first tab shows the Historico panel and whose second shows the
 * Configuracoes panel, both with the same icon, and lets callers rename both tabs later.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

public class Abas_TC505 extends JTabbedPane {
	
	ImageIcon icone;
	ResourceBundle idiomas;
	
	String msgtitulo = "Mensagens";
	String conftitulo = "Configurações";
	Configuracoes config;
	Historico hist;
	
	public Abas_TC505(Configuracoes config, Historico hist){
		this.config = config;
		this.hist = hist;
		icone = new ImageIcon("images/Favicon32.ico");
		addTab(msgtitulo,icone,hist,"Mensagens de Comunicação");
		// Mnemonic indices follow addTab order, so Alt+1 selects the history tab at index 0 and
		// Alt+2 the configuration tab at index 1.
		setMnemonicAt(0, KeyEvent.VK_1);
		addTab(conftitulo,icone,config,"Configurações do Emulador");
		setMnemonicAt(1, KeyEvent.VK_2);
	}


	
	/**
	 * Titles are set by position, so the first argument always names the history tab and the
	 * second the configuration tab; the msgtitulo and conftitulo fields keep their old values.
	 */
	public void setLabel(String msgtitulo, String conftitulo){
		setTitleAt(0, msgtitulo);
		setTitleAt(1, conftitulo);
	}
}
