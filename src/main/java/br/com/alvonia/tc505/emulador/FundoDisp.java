/*
 * Paints a background image and lays the display panel over it; the preferred size is the image's
 * size, so the frame reserves the whole image.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class FundoDisp extends JPanel{
    // Painel Display
    private ImageIcon icone;
    public Panel_Display panel_display;
    FlowLayout layout;

    public FundoDisp(){
        icone =   new ImageIcon("./images/Display.png");
        panel_display = new Panel_Display();
        // Gaps of 100 horizontally and 150 vertically push the display panel into place over the
        // image.
        layout = new FlowLayout(10, 100, 150);
        setLayout(layout);
        add(panel_display);
    }

    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        icone.paintIcon(this, g, 0,0);
    }

    @Override
     public Dimension getPreferredSize() {
         return new Dimension(icone.getIconWidth(), icone.getIconHeight());
    }
}
