package br.com.alvonia.tc505.emulador;

/**
 * Runnable that drives Panel_Display: idle text pages, buffered image loops and timed messages.
 */
class Controle_Display implements Runnable{

	private Panel_Display display;
	private String linha1;
	private String linha2;
	private String linha3;
	private String linha4;
	private int tempo;
	private int pos;
	// volatile: run spins on it while a message is shown and must see it cleared by the terminal thread
	public volatile boolean disable;

	public Controle_Display(Panel_Display pd, Configuracoes conf){
		display = pd;
		setConfig(conf);
		tempo = Integer.parseInt(conf.etime_exib.getText());
		pos = 1;
	}
	
	/**
	 * With no frames buffered, alternates lines 1-2 and 3-4 every tempo seconds unless a message
	 * has set disable; with frames, hands off to mostraLoop. Any exception, or an interrupt, ends
	 * the loop.
	 */
	public void run() {
		try{
			while(display.isEnable && !Thread.currentThread().isInterrupted()) 
				if (display.bufimg.contador == 0){    
					if(!disable){
							if(pos==1){
								display.setlinha1(linha1);
								display.setlinha2(linha2);
							}else if (pos==2){
								display.setlinha1(linha3);
								display.setlinha2(linha4);
							}
	
						Thread.sleep(tempo*1000,0);
						pos = (pos==1) ? 2 : 1;
					}
				}
				else 
					display.mostraLoop(); 
		}
		catch(Exception e){
		}
	}
	
	// Separa um quadro de imagem da animação
	
	public byte[] separaImagem(byte[] imagem, int inicio, int fim){
		// Tamanho do vetor de bytes comprimido
		byte  imgsep[] = new byte[1025];
		int j = 0;
		// Copies imagem[inicio..fim] inclusive into a 1025-byte frame, so fim - inicio must be at
		// most 1024.
		for(int i = inicio; i <= fim; i++){
			imgsep[j] = imagem[i];
			j++;
		}
		return imgsep;
	}
	
	/**
	 * A nonzero indice buffers nloops × nquadros frames; 0 draws the image once and holds it for
	 * one second.
	 */
	public void sendToDisp(byte indice, byte nloops, byte tempo, byte nquadros, short tamanho, short cks, int qtd, byte[] imagem){
		try{
			display.img = true;
			display.text = false;

			int inicio = 0;
			int fim = 1024;

			// Se for instantanea não será usado loop
			if (indice != 0){
				for (int i = 1; i <= nloops; i++){
					for (int j = 1; j <= nquadros; j++){
						byte[] imgsep = separaImagem(imagem, inicio, fim);
						// Frames are 1025 bytes with one byte skipped between them: frame 0 is
						// 0..1024, and frame 1 starts at 1026.
						inicio = fim + 2;
						fim = inicio + 1024;
						display.bufimg.addBuffer(imgsep);
					}
					// Each loop restarts at frame 0, so 2 loops of 3 frames buffer 6 frames.
					inicio = 0;
					fim = 1024;				
				}
				// Tempo negativo não registra parada para o último quadro guardado
				if(tempo >= 0)
					display.bufimg.stop[display.bufimg.contador - 1] = tempo; 
			}else{
				display.inst = true;
				display.drawImage(imagem);
				Thread.sleep(1000);
				display.inst = false;
			}
			display.img = false;
		}catch(Exception e){
		}	
	}

	public void sendToDisp(String l1, String l2, int time){
		try{
			// disable keeps run from overwriting the message during the time seconds it is shown.
			disable = true;
			display.img = false;
			display.text = true;
			display.setlinha1(l1);
			display.setlinha2(l2);
			Thread.sleep(time*1000,0);
			display.text = false;
			disable = false;
		}catch(Exception e){
		}	
	}

	/**
	 * A non-numeric time throws here, before any line is read.
	 */
	public void setConfig(Configuracoes conf){
		disable = true;
		tempo = Integer.parseInt(conf.etime_exib.getText());
		linha1 = conf.el1.getText();
		linha2 = conf.el2.getText();
		linha3 = conf.el3.getText();
		linha4 = conf.el4.getText();
		disable = false;
		}

	public void sendPrice(String l1, String l2){
		try{
			disable = true;
			display.img = false;
			display.text = true;
			display.setlinha1(l1);
			display.setlinha2(l2);

			Thread.sleep(tempo*1000,0);
			display.text = false;
			disable = false;
		}catch(Exception e){
		}
	}
	
	/**
	 * Single-line price; the second line is blanked with a space.
	 */
	public void sendPrice(String l1){
		try{
			disable = true;
			display.img = false;
			display.text = true;
			display.setlinha1(l1);
			display.setlinha2(" ");

			Thread.sleep(tempo*1000,0);
			display.text = false;
			disable = false;
		}catch(Exception e){
		}
	}
}
