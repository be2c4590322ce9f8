package br.com.alvonia.tc505.emulador;

import javax.swing.JOptionPane;

public class BufImg {

	// Seta a proporção do buffer
	
	private static final int tambuff = 2000; 
	private static final int tamimg = 1026;
	
	public int indice;
	public int contador;
	
	/**
	 * Rows sized 1026 are only the initial arrays; addBuffer replaces a row with the caller's
	 * array reference.
	 */
	public byte[][] buffer = new byte[tambuff][tamimg];
	
	public byte[] stop = new byte[tambuff];
	
	public BufImg(){
		contador = 0;
		indice = 0;
	}
	
	// Adiciona imagens ao buffer
	
	public void addBuffer(byte[] img ){
		if (contador < tambuff){
			buffer[contador] = img;
			contador++;
		}
		else{
			JOptionPane.showMessageDialog(null, "Buffer Overflow!");
			System.exit(0);
		}
	}
	
	// Remove as imagens do buffer
	
	public void removeBuffer(){
		buffer = new byte[tambuff][tamimg];
		stop = new byte[tambuff];
		contador = 0;
		indice = 0;
	}
	
	// Retorna a quantidade de imagens no buffer
	
	public int tamanhoBuffer(){
		return contador;
	}

	// Retorna TRUE se etiver imagens no buffer e FALSE se o buffer estiver vazio
	
	public boolean verificaLoop(){
		if ( tamanhoBuffer() > 0)
			return true;
		else
			return false;	
	}
	
	// Retorna o indice da proxima imagem do buffer a ser exibida (0 a contador-1, em ciclo)
	
	public int retornaIndice(){
		if(indice >=contador)
			indice = 0;
		return indice++;
	}
}
