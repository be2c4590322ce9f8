/*
 * Panel that paints images/Barras.png as its background and holds the barcode entry panel on top
 * of it, sizing itself to the image.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class FundoBarras extends JPanel{

	private ImageIcon icone = new ImageIcon("./images/Barras.png");
	public CodBarras codbarras;

	GridBagConstraints constraints;
	FlowLayout layout;

	public FundoBarras(Terminal buscapreco){
		codbarras = new CodBarras(buscapreco);
		// The arguments are alignment, horizontal gap and vertical gap, so the 170 and 80 pixel
		// gaps move the barcode panel away from the image's edges.
		layout = new FlowLayout(10, 170, 80 );
		setLayout(layout);
		add(codbarras);
	}

	// Desenha a imagem de fundo
	public void paintComponent(Graphics g){
		// The super call paints the panel's background first, then the icon is drawn from the
		// top-left corner, and child components are painted over it afterwards.
		super.paintComponent(g);
		icone.paintIcon(this, g, 0, 0);
	}

	public Dimension getPreferredSize ()
	{
		return new Dimension ( icone.getIconWidth(),icone.getIconHeight() );
	}
}
