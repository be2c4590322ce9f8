import br.com.alvonia.tc505.emulador.Gui;

public class TC505 {
	/**
	 * Entry point; command-line arguments are ignored and the window is simply shown.
	 */
	public static void main(String[] args) {
		// Cria a janela principal e a exibe
		Gui gui = new Gui();
		gui.setVisible(true);
	}
}
