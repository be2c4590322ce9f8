/*
 * Small panel with a text field and a button that sends the typed barcode to the Terminal with '#'
 * in front. GridBagLayout puts the field in row 0 and the button in row 1 below it. setEnable
 * switches both controls together, and setBotaoNome renames the button.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

class CodBarras extends JPanel{
	private GridBagLayout layout;
	private GridBagConstraints constraints;

	private JTextField ebarras;
	private JButton barrasenviar;

	private Terminal terminal;

	public CodBarras(final Terminal buscapreco){
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		setLayout(layout);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;

		terminal = buscapreco;

		ebarras = new JTextField(10);
		ebarras.setEditable(true);
		barrasenviar = new JButton("Enviar");

		barrasenviar.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						try {
							// The prefix is added here, so the field holds only the code; typing
							// 789 sends "#789". An exception from sendBarras ends the handler with
							// no message.
							terminal.sendBarras('#'+ebarras.getText());
						}
						catch (Exception e) {
						}
					}
				}); 

		addComponente(ebarras, 0, 0, 1, 1);

		// Fill changes only after the field is placed, so the field keeps its preferred width
		// while the button, spanning two columns, stretches horizontally.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addComponente(barrasenviar,1, 0, 2, 1);
	}
	
	public void setEnable(boolean enable){
		barrasenviar.setEnabled(enable);
		ebarras.setEditable(enable);
	}

	/**
	 * The constraints object is shared, so an anchor or fill set before a call applies to the
	 * component added; linha becomes gridy and coluna gridx.
	 */
	private void addComponente(Component c, int linha, int coluna,
			int largura, int altura) {

		constraints.gridx = coluna;
		constraints.gridy = linha;
		constraints.gridwidth = largura;
		constraints.gridheight = altura;

		layout.setConstraints(c, constraints);
		add(c);
	}

	public void setBotaoNome(String nome){
		barrasenviar.setText(nome); 
	}
}
