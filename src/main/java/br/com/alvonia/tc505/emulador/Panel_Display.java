package br.com.alvonia.tc505.emulador;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Emulated 128 by 64 dot display, drawn at double size as 256 by 128 pixels. It shows either four
 * text half-lines or the bitmap in bufimage.
 */
class Panel_Display extends JPanel{

  private String linha11,linha12,linha21,linha22;
  public boolean isEnable,img,inst,text; /*img para mostrar imagem , inst para não mostrar instrução */
  public BufferedImage bufimage;
  public BufImg bufimg;

    // constructor
    public Panel_Display(){
        // coloca uma "borda" para determinar area da textarea
        setBorder(LineBorder.createBlackLineBorder());
        this.setBackground(new Color(0x48870C));
        bufimage = new BufferedImage(256,128,BufferedImage.TYPE_INT_RGB);
        bufimg = new BufImg();
        img =false;
        inst=false;
        text=false;
        isEnable = true;
    }

    // metodo para limpar o buffer de imagens
    public void limpaBuffer(){
       bufimg.removeBuffer();
    }

  // função thread
  public void mostraLoop(){
      try{ // seta img como true
          // While img is true, paintComponent draws bufimage instead of the text lines.
          img = true;

          // enquanto não houver instrução nem texto e houver imagens no buffer ...
          while((!inst) && (!text) && (bufimg.contador > 0)){
            // retorna o indice
            int indice = bufimg.retornaIndice();
            // desenha a imagem do buffer
            drawImage(bufimg.buffer[indice]);
            // pausa de 180 ms para nova imagem
            Thread.sleep(180);
            // controla tempo de imagem: caso stop for maior que 0, pausa por esse tempo em segundos
            if(bufimg.stop[indice]>0){
                  // Each image stays 180 ms plus stop seconds, so stop 2 keeps it about 2.18 s.
                  Thread.sleep(bufimg.stop[indice]*1000);
            }
          }
          // apos executadas todas as telas sai do loop
          img = false;
      }catch(Exception e){
        System.out.println("erro: "+e.getMessage() + "\n");
        // Interrupted when the display executor is stopped: the text comes back, and the caller's
        // loop sees the interrupt and ends.
        if (e instanceof InterruptedException) {
            img = false;
            Thread.currentThread().interrupt();
        }
      }
  }

  // converte o byte para array de bool com 8 posições
  public static boolean[] convertebyte(byte b){

    // bits[0] is the least significant bit, so 0x05 gives true at indices 0 and 2.
    boolean[] bits = new boolean[8];
    for (int i = 0; i < bits.length; i++) {
      bits[i] = (b & (1 << i)) != 0;
    }

    return bits;
  }

  public void drawImage(byte[] bytes){
      // aux loops
      int bloco = 0;
      int posByte = 0;
      int posBit = 0;
      boolean[] bits = new boolean[8];
      byte[] bitsbyte = new byte[8192]; /* 128*64=8192 cada posição do array é uma posição do bit*/
      int ci = 0; int cj=0; int ck =0;
      int Ximg = 0, Yimg = 0; // posiçao x e y a inserir a imagem

      // Reads exactly 1024 bytes, 16 per row of 128 dots over 64 rows; a shorter array throws. The
      // most significant bit is the leftmost dot, so 0x80 lights only the first of its eight.
      for (bloco = 0; bloco < 64; bloco++) {
        for (posByte = 0; posByte < 16; posByte++) {
          bits = convertebyte(bytes[cj]); //converte o byte em uma coleção de bits com 8 posições para checar
          cj++;
          int invertbit = 7;
          for (posBit = 0; posBit < 8; posBit++) { // analisa os as 8 posições do bit
            //aqui eu altero o get para os bits certos uma vez que ele sempre começa do menor valor
            if (bits[invertbit]) {
              bitsbyte[ci]=1;
            }else{
              bitsbyte[ci]=0;
            }
            ci++;
            invertbit--;
          }
        }
      }
       // desenha cada bit como um bloco de 2x2 pixels na imagem de 256*128
      for(Yimg = 0 ; Yimg < 128 ; Yimg+=2){
          // Bit ck maps to dot (Ximg/2, Yimg/2). For example, bit 130 is dot 2 of row 1, which
          // fills pixels x 4-5, y 2-3.
          for(Ximg = 0 ; Ximg < 256 ; Ximg+=2){
                if(bitsbyte[ck]==1){
                    // cor escura do display
                    bufimage.setRGB(Ximg, Yimg,         0x05342E);
                    bufimage.setRGB(Ximg+1,Yimg,        0x05342E);
                    bufimage.setRGB(Ximg, Yimg+1,       0x05342E);
                    bufimage.setRGB(Ximg+1, Yimg+1,     0x05342E);
                }else{// cor verde do display
                    bufimage.setRGB(Ximg, Yimg,         0x48870C);
                    bufimage.setRGB(Ximg+1,Yimg,        0x48870C);
                    bufimage.setRGB(Ximg, Yimg+1,       0x48870C);
                    bufimage.setRGB(Ximg+1, Yimg+1,     0x48870C);
                }
                ck++;
            }
        }

      repaint();
  }

  public void setlinha1(String text){
      // Splits the text at 10 characters, so "Consulte o preco" becomes "Consulte o" and " preco".
      // Text of 10 characters or fewer leaves a single space on the second half-line.
      this.linha11 = text.length()>10?text.substring(0, 10):text;
      this.linha12 = text.length()>10?text.substring(10,text.length()):" ";
      repaint();
  }

  public void setlinha2(String text){
      this.linha21 = text.length()>10?text.substring(0, 10):text;
      this.linha22 = text.length()>10?text.substring(10,text.length()):" ";
      repaint();
  }

  @Override
  public void paintComponent(Graphics g) {
      super.paintComponent(g);
      try {
          if(img == false){
              Font font = new Font(Font.MONOSPACED,Font.BOLD, 24);
              g.setFont(font);
              FontMetrics metrics = g.getFontMetrics();
              int altura = metrics.getHeight();
              g.setColor(new Color(0x05342E));
              // Each half-line is centred on x 128, half of the 256 pixel width. The lines are
              // stacked at multiples of the font height minus 5.
              g.drawString(linha11, 128 - (metrics.bytesWidth(linha11.getBytes(),0,linha11.length())/2),  (altura-5));
              g.drawString(linha12, 128 - (metrics.bytesWidth(linha12.getBytes(),0,linha12.length())/2),2*(altura-5));
              g.drawString(linha21, 128 - (metrics.bytesWidth(linha21.getBytes(),0,linha21.length())/2),3*(altura-5));
              g.drawString(linha22, 128 - (metrics.bytesWidth(linha22.getBytes(),0,linha22.length())/2),4*(altura-5));
          }else{ // img = true
              g.drawImage(bufimage,0,0,null);
          }
          // tamanho padrao do display
          setSize(256,128);
      } catch (Exception e) {

      }

  }
}
