/*
 * Checks the settings panel and its language bundles. Every locale's Texto bundle must be its own
 * file and hold every key. Configuracoes must write a default config.txt when none exists and read
 * it back field by field, and a fresh panel must read what saveConfig wrote. verificaIP must
 * accept only four dot-separated parts from 0 to 255. Each test that uses config.txt deletes it
 * first, so the constructor always starts from a known state and the tests do not depend on their
 * order.
 */
package br.com.alvonia.tc505.emulador;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

// Runs in target/ (surefire's working folder), never against the root's config.txt.
class ConfiguracoesTest {

	/**
	 * Keys every language bundle must define with non-blank text; getString throws for a key
	 * missing from any one bundle, which fails the first test.
	 */
	static final String[] CHAVES = { "Titulo", "MenuTerminal", "ItemIniciar", "ItemParar", "ItemSair", "MenuIdiomas",
			"DisplayNIniciado1", "DisplayNIniciado2", "BotaoBarras", "TituloMensagens", "TituloConfiguracoes",
			"BotaoLimpar", "IPServ", "IPCli", "NetMask", "Gateway", "NomeServ", "NomeTerm", "EndUpd", "Tempo", "Linha1",
			"Linha2", "Linha3", "Linha4", "User", "Pass", "Dinamico", "Busca", "Server505", "Log", "erroIP", "erroLinha",
			"erroTempo", "erroNome", "erroUsuario", "Conectado", "Procurando", "ParaTerminal", "ParaServer", "Erro",
			"ErroBarras", "NaoEncontrado1", "NaoEncontrado2" };

	@Test
	void cadaIdiomaCarregaSeuProprioTextoComTodasAsChaves() {
		// The machine default is saved and put back in finally because Locale.setDefault is
		// JVM-wide and would otherwise leak into later tests.
		Locale padrao = Locale.getDefault();
		try {
			for (Locale padraoMaquina : new Locale[] { Locale.US, new Locale("pt", "BR") }) {
				Locale.setDefault(padraoMaquina);
				// Bundles are cached per name and locale. Clearing the cache makes each pass redo
				// the lookup, where a missing file would fall back to the current default; the
				// getLocale check then catches that fallback.
				ResourceBundle.clearCache();
				for (Locale local : new Locale[] { new Locale("pt", "BR"), new Locale("en", "US"), new Locale("es", "ES"), new Locale("it", "IT") }) {
					ResourceBundle idiomas = ResourceBundle.getBundle("Texto", local);
					assertEquals(local, idiomas.getLocale());
					for (String chave : CHAVES)
						assertFalse(idiomas.getString(chave).isBlank(), local + " " + chave);
					// These keys are shown on one display line, which is two 10-character halves,
					// so 20 characters is the most a line can show.
					for (String chave : new String[] { "DisplayNIniciado1", "DisplayNIniciado2", "Conectado", "Procurando", "NaoEncontrado1", "NaoEncontrado2" })
						assertTrue(idiomas.getString(chave).length() <= 20, local + " " + chave);
				}
			}
		} finally {
			Locale.setDefault(padrao);
			ResourceBundle.clearCache();
		}
	}

	@Test
	void criaConfigPadraoQuandoFaltaELeCampoACampo() throws Exception {
		// With no config.txt, the constructor is expected to create one and load these defaults
		// into the fields.
		new File("config.txt").delete();
		Configuracoes conf = new Configuracoes();
		assertTrue(new File("config.txt").exists());
		assertEquals("192.168.0.2", conf.eip_serv.getText());
		assertEquals("192.168.0.54", conf.eip_term.getText());
		assertEquals("255.255.255.0", conf.enet_mask.getText());
		assertEquals("192.168.0.2", conf.egateway.getText());
		assertEquals("TC505", conf.enome_term.getText());
		assertEquals("192.168.0.2", conf.enome_serv.getText());
		assertEquals("http://www.empresa.example", conf.eend_update.getText());
		assertEquals("5", conf.etime_exib.getText());
		assertEquals("TC 505", conf.el1.getText());
		assertEquals("Empresa", conf.el2.getText());
		assertEquals("Verifique", conf.el3.getText());
		assertEquals("o Preço", conf.el4.getText());
		assertEquals("empresa", conf.euser.getText());
		assertEquals("SENHA", conf.epass.getText());
		assertFalse(conf.eip_dinamico.isSelected());
		assertFalse(conf.ebusca_serv.isSelected());
		assertTrue(conf.eServer505.isSelected());

		// A config.txt that cannot be written (here a link into a missing folder) leaves the fields empty.
		new File("config.txt").delete();
		// Writing through a link whose target folder does not exist fails, so the constructor has
		// neither a file to read nor one it could create.
		Files.createSymbolicLink(Path.of("config.txt"), Path.of("falta/config.txt"));
		try {
			assertEquals("", new Configuracoes().eip_serv.getText());
		} finally {
			Files.delete(Path.of("config.txt"));
		}
	}

	@Test
	void saveConfigGravaOQueUmNovoPainelLe() throws Exception {
		new File("config.txt").delete();
		Configuracoes conf = new Configuracoes();
		conf.eip_serv.setText("127.0.0.1");
		conf.eip_term.setText("10.0.0.5");
		conf.enet_mask.setText("255.0.0.0");
		conf.egateway.setText("10.0.0.1");
		conf.enome_term.setText("CAIXA1");
		conf.enome_serv.setText("10.0.0.2");
		conf.eend_update.setText("http://atualiza.example");
		conf.etime_exib.setText("3");
		conf.el1.setText("Linha um");
		conf.el2.setText("Linha dois");
		conf.el3.setText("Linha tres");
		conf.el4.setText("Linha quatro");
		conf.euser.setText("ana");
		conf.epass.setText("segredo");
		conf.eip_dinamico.setSelected(true);
		conf.ebusca_serv.setSelected(true);
		conf.eServer505.setSelected(false);
		conf.saveConfig();

		// The file holds one key=value line per setting, each ending in \n, with IPServer first
		// and IPTerm second.
		assertTrue(Files.readString(new File("config.txt").toPath()).startsWith("IPServer=127.0.0.1\nIPTerm=10.0.0.5\n"));
		Configuracoes lido = new Configuracoes();
		// Fields are looked up by name with getField, so they must stay public; each text is
		// compared with what the saving panel held.
		for (String campo : new String[] { "eip_serv", "eip_term", "enet_mask", "egateway", "enome_term", "enome_serv",
				"eend_update", "etime_exib", "el1", "el2", "el3", "el4", "euser", "epass" }) {
			javax.swing.JTextField a = (javax.swing.JTextField) Configuracoes.class.getField(campo).get(conf);
			javax.swing.JTextField b = (javax.swing.JTextField) Configuracoes.class.getField(campo).get(lido);
			assertEquals(a.getText(), b.getText(), campo);
		}
		// The checkboxes were set opposite to their defaults, so reading true, true, false shows
		// the values came from the file and not from the defaults.
		assertTrue(lido.eip_dinamico.isSelected());
		assertTrue(lido.ebusca_serv.isSelected());
		assertFalse(lido.eServer505.isSelected());
	}

	@Test
	void verificaIPAceitaQuatroPartesDe0a255ERecusaORresto() {
		Configuracoes conf = new Configuracoes();
		for (String ip : new String[] { "127.0.0.1", "0.0.0.0", "255.255.255.255" })
			assertTrue(conf.verificaIP(ip), ip);
		// Each rejected case breaks one rule: three or five parts, a part over 255, a sign,
		// letters, an empty string, an empty part.
		for (String ip : new String[] { "1.2.3", "256.0.0.1", "1.2.3.256", "1.-2.3.4", "a.b.c.d", "1.2.3.4.5", "", "1..2.3" })
			assertFalse(conf.verificaIP(ip), ip);
	}
}
