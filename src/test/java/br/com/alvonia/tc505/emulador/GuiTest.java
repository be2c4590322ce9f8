/*
 * Drives the real Gui window against the loopback test server. Start connects and locks the
 * settings, and stop brings back the not-started lines and unlocks the settings. Each language
 * menu item must retitle the window, menus, settings tab and display from that locale's bundle.
 * The test is skipped when no display is available.
 */
package br.com.alvonia.tc505.emulador;

import static br.com.alvonia.tc505.emulador.ServidorDeTeste.linha;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

// The window's own jobs on the real Gui; it needs a display (CI runs the tests under xvfb-run).
class GuiTest {

	@Test
	void iniciarConectaEPararVoltaAoNaoIniciadoECadaIdiomaRetitula() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "sem tela");
		new File("config.txt").delete();
		Configuracoes conf = new Configuracoes();
		// The saved server address points the Gui's terminal at the test server on loopback.
		conf.eip_serv.setText("127.0.0.1");
		conf.saveConfig();
		try (ServidorDeTeste srv = new ServidorDeTeste()) {
			Gui gui = new Gui();
			gui.iniciar.doClick();
			srv.conecta("#tc505|1.20");
			assertFalse(gui.config.eip_serv.isEditable());
			assertFalse(gui.iniciar.isEnabled());

			gui.parar.doClick();
			// A second start after stop must connect again, which shows stop left the terminal
			// able to restart.
			gui.iniciar.doClick();
			srv.conecta("#tc505|1.20");
			gui.parar.doClick();
			// Shutting down the executor and awaiting it makes sure the terminal job has ended
			// before the not-started text is checked.
			gui.thread.shutdown();
			assertTrue(gui.thread.awaitTermination(5, TimeUnit.SECONDS), "o terminal parou");
			assertEquals(gui.idiomas.getString("DisplayNIniciado1"), linha(gui.disp.panel_display, 1));
			assertTrue(gui.config.eip_serv.isEditable());
			assertTrue(gui.iniciar.isEnabled());

			// Portuguese is clicked last, after the other three, so switching back to it is
			// checked too; every value is compared with the chosen locale's bundle, not with fixed
			// text.
			Object[][] escolhas = { { gui.ingles, new Locale("en", "US") }, { gui.espanhol, new Locale("es", "ES") },
					{ gui.italiano, new Locale("it", "IT") }, { gui.portugues, new Locale("pt", "BR") } };
			for (Object[] escolha : escolhas) {
				((JMenuItem) escolha[0]).doClick();
				ResourceBundle idiomas = ResourceBundle.getBundle("Texto", (Locale) escolha[1]);
				assertEquals(idiomas.getString("Titulo"), gui.getTitle());
				assertEquals(idiomas.getString("MenuTerminal"), gui.Term.getText());
				assertEquals(idiomas.getString("ItemParar"), gui.parar.getText());
				assertEquals(idiomas.getString("MenuIdiomas"), gui.languages.getText());
				assertEquals(idiomas.getString("TituloConfiguracoes"), gui.abas.getTitleAt(1));
				assertEquals(idiomas.getString("DisplayNIniciado1"), linha(gui.disp.panel_display, 1));
				assertEquals(idiomas.getString("DisplayNIniciado2"), linha(gui.disp.panel_display, 2));
			}
			gui.dispose();
		}
	}
}
