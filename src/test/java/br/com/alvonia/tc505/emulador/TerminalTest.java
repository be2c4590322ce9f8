/*
 * Runs a real Terminal thread against ServidorDeTeste and checks the protocol. It covers the #ok
 * handshake and identification, barcode queries, messages, images, keep-alive commands,
 * configuration queries and reconfiguration, and reconnecting after the connection drops or is
 * restarted. One listening socket on port 6500 serves all tests. Each test builds a fresh
 * config.txt, log, display and terminal in inicia and stops the terminal in para. Display and log
 * are polled with espera because the terminal works on its own threads.
 */
package br.com.alvonia.tc505.emulador;

import static br.com.alvonia.tc505.emulador.ServidorDeTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The terminal's jobs, with the test playing the server; the classes are joined as Gui joins them.
class TerminalTest {
	/**
	 * Static because one listening socket serves every test; each test gets its own terminal's
	 * connection through aceita or conecta.
	 */
	static ServidorDeTeste srv;
	final ResourceBundle idiomas = ResourceBundle.getBundle("Texto", new Locale("pt", "BR"));
	final String paraTerminal = idiomas.getString("ParaTerminal");
	Configuracoes conf;
	Historico his;
	Panel_Display pd;
	Terminal term;

	@BeforeAll
	static void abre() throws Exception {
		srv = new ServidorDeTeste();
	}

	@AfterAll
	static void fecha() throws Exception {
		srv.close();
	}

	@BeforeEach
	void inicia() {
		new File("config.txt").delete();
		conf = new Configuracoes();
		conf.setTextos(idiomas);
		conf.eip_serv.setText("127.0.0.1");
		// A 1-second display time keeps the waits for the idle lines short; it also appears as the
		// time value in the configuration answers.
		conf.etime_exib.setText("1");
		conf.saveConfig();
		his = new Historico(conf);
		pd = new FundoDisp().panel_display;
		term = new Terminal(idiomas, pd, his, conf);
		Thread t = new Thread(term);
		// Daemon, so a terminal left running by a failed test does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void para() throws Exception {
		// Clearing the flags asks the terminal to stop, and closing the accepted socket ends its
		// session before the next test's terminal connects.
		term.ativo = false;
		term.thread_ok = false;
		term.continua = "NAO";
		srv.sock.close();
	}

	private boolean emRepouso() throws Exception {
		return linha(pd, 1).equals(conf.el1.getText()) || linha(pd, 1).equals(conf.el3.getText());
	}

	// What the server sends shows on the display, then the idle lines come back and the log lists it.
	// It is sent once the display loop has shown the idle lines: a reply that came during the loop's
	// first pass could be overwritten by them (see Controle_Display.run).
	private void mostraEVoltaAoRepouso(String enviado, String linha1, String linha2) throws Exception {
		espera(this::emRepouso, "linhas de repouso antes");
		srv.envia(enviado);
		espera(() -> linha(pd, 1).equals(linha1) && linha(pd, 2).equals(linha2), linha1 + " / " + linha2);
		espera(this::emRepouso, "linhas de repouso depois do tempo");
		// The log records each server message prefixed with the ParaTerminal text.
		espera(() -> his.texto.contains(paraTerminal + enviado), enviado + " no log");
	}

	@Test
	void okERespondidoComTc505EMostraConectado() throws Exception {
		srv.aceita();
		// Nothing has been sent yet: the terminal must show Conectado as soon as the socket is
		// accepted, before any greeting.
		espera(() -> linha(pd, 1).equals(idiomas.getString("Conectado")), "texto de conectado");
		srv.envia("#ok");
		assertEquals("#tc505|1.20", srv.recebe("#tc505|1.20"));
		assertTrue(his.texto.contains(paraTerminal + "#ok"));
	}

	@Test
	void semServidor505IdentificaSeComoTc502() throws Exception {
		conf.eServer505.setSelected(false);
		// With eServer505 cleared, the terminal identifies itself with a different name and
		// version.
		srv.conecta("#tc502|2.0");
	}

	@Test
	void outraSaudacaoRegistraErroEReconecta() throws Exception {
		srv.aceita();
		// Any greeting other than #ok is logged as an error, and the terminal then connects again,
		// which conecta accepts.
		srv.envia("#no");
		espera(() -> his.texto.contains(idiomas.getString("Erro")), "erro no log");
		srv.conecta("#tc505|1.20");
	}

	@Test
	void enviarMandaOCodigoEOPrecoApareceDuranteOTempo() throws Exception {
		srv.conecta("#tc505|1.20");
		// Component 0 of the barcode panel is the text field and component 1 is the send button;
		// the query sent is the code prefixed with '#'.
		FundoBarras barras = new FundoBarras(term);
		((JTextField) barras.codbarras.getComponent(0)).setText("7891000100103");
		((JButton) barras.codbarras.getComponent(1)).doClick();
		assertEquals("#7891000100103", srv.recebe("#7891000100103"));
		mostraEVoltaAoRepouso("#Arroz 5kg|R$ 24,90", "Arroz 5kg", "R$ 24,90");
	}

	@Test
	void campoVazioNaoEnviaENfoundMostraNaoEncontrado() throws Exception {
		srv.conecta("#tc505|1.20");
		FundoBarras barras = new FundoBarras(term);
		JTextField campo = (JTextField) barras.codbarras.getComponent(0);
		JButton enviar = (JButton) barras.codbarras.getComponent(1);
		// An empty field must send nothing and log ErroBarras; had a lone '#' gone out, recebe
		// would return "##123" and the next assertion would fail.
		enviar.doClick();
		assertTrue(his.texto.contains(idiomas.getString("ErroBarras")));
		campo.setText("123");
		enviar.doClick();
		assertEquals("#123", srv.recebe("#123"));
		espera(this::emRepouso, "linhas de repouso antes");
		srv.envia("#nfound");
		espera(() -> linha(pd, 1).equals(idiomas.getString("NaoEncontrado1"))
				&& linha(pd, 2).equals(idiomas.getString("NaoEncontrado2")), "textos de não encontrado");
	}

	@Test
	void mesgMostraSuasDuasLinhasPelosSegundos() throws Exception {
		srv.conecta("#tc505|1.20");
		// Each text is preceded by one character equal to '0' plus its length: '9' for the
		// 9-character Bem-vindo, '5' for Teste.
		mostraEVoltaAoRepouso("#mesg9Bem-vindo5Teste1~", "Bem-vindo", "Teste");
	}

	@Test
	void imgIndiceZeroDesenhaNaHoraEIndiceFFLimpaOsQuadros() throws Exception {
		srv.conecta("#tc505|1.20");
		byte[] quadro = new byte[1026];
		quadro[0] = (byte) 0x80;
		quadro[63 * 16] = (byte) 0x80; // the last row, in the part of the frame that comes later
		// The 1026-byte frame arrives in two writes 300 ms apart, so the terminal must keep
		// reading until it has all of it; pixel y 126 is row 63's dot, which sits in the second
		// write.
		srv.envia("#img0001000100000000\u0017".getBytes(), Arrays.copyOf(quadro, 513));
		Thread.sleep(300);
		srv.envia(Arrays.copyOfRange(quadro, 513, 1026));
		espera(() -> (pd.bufimage.getRGB(0, 0) & 0xFFFFFF) == 0x05342E && (pd.bufimage.getRGB(2, 0) & 0xFFFFFF) == 0x48870C
				&& (pd.bufimage.getRGB(0, 126) & 0xFFFFFF) == 0x05342E, "o bitmap, com a parte que veio depois");
		srv.recebe("#img_ok00");
		srv.envia("#img0101000200000000\u0017".getBytes(), new byte[2 * 1026]);
		srv.recebe("#img_ok00");
		// The stored pair of frames leaves the buffer counter at 2, and the FF header then empties
		// it.
		assertEquals(2, pd.bufimg.contador);
		srv.envia("#imgFF00000000000000\u0017");
		srv.recebe("#img_ok00");
		assertEquals(0, pd.bufimg.contador);
	}

	@Test
	void liveChecklivEAlwayslive() throws Exception {
		srv.conecta("#tc505|1.20");
		srv.envia("#live?");
		assertEquals("#live", srv.recebe("#live"));
		srv.envia("#alwayslive");
		assertEquals("#alwayslive_ok", srv.recebe("#alwayslive_ok"));
		// After #alwayslive the terminal's reads have no timeout (0); #checklive sets 120 s.
		assertEquals(0, term.sock.getSoTimeout());
		srv.envia("#checklive");
		assertEquals("#checklive_ok", srv.recebe("#checklive_ok"));
		assertEquals(120 * 1000, term.sock.getSoTimeout());
	}

	@Test
	void comandoDesconhecidoDe13CaracteresEDescartado() throws Exception {
		srv.conecta("#tc505|1.20");
		// The 13-character string matches no command; the terminal drops it, and the #live? sent
		// right after still gets its answer.
		srv.envia("#conxxxxxxxxx");
		srv.envia("#live?");
		assertEquals("#live", srv.recebe("#live"));
	}

	@Test
	void consultasDeConfiguracaoRespondemNosSeusFormatos() throws Exception {
		srv.conecta("#tc505|1.20");
		String[][] consultas = {
				{ "#config?", "#config9127.0.0.1<192.168.0.54=255.255.255.06TC 5057Empresa1" },
				{ "#config02?", "#config029127.0.0.1<192.168.0.54=255.255.255.06TC 5057Empresa9Verifique7o Preço1" },
				{ "#extconfig?", "#extconfig9127.0.0.1<192.168.0.54=255.255.255.0;192.168.0.2;192.168.0.25TC5056TC 5057EmpresaJhttp://www.empresa.example7empresa5SENHA100" },
				{ "#updconfig?", "#updconfig;192.168.0.2;192.168.0.25TC505Jhttp://www.empresa.example7empresa5SENHA" },
				{ "#paramconfig?", "#paramconfig00" } };
		for (String[] consulta : consultas) {
			srv.envia(consulta[0]);
			assertEquals(consulta[1], srv.recebe(consulta[1]));
		}
	}

	// The live threads in classe.metodo, in any test's terminal.
	private static Set<Thread> threadsEm(Class<?> classe, String metodo) {
		// Every live thread with a stack frame in that class and method is collected, so loops
		// still running from earlier sessions are counted too.
		Set<Thread> threads = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, pilha) -> {
			for (StackTraceElement passo : pilha)
				if (passo.getClassName().equals(classe.getName()) && passo.getMethodName().equals(metodo))
					threads.add(thread);
		});
		return threads;
	}

	private static Set<Thread> lacosDoDisplay() {
		return threadsEm(Controle_Display.class, "run");
	}

	// Connects with a display time longer than the pause before reconnecting; returns the display loops then running.
	private Set<Thread> conectaComLacoDoDisplay() throws Exception {
		conf.etime_exib.setText("4");
		srv.conecta("#tc505|1.20");
		espera(this::emRepouso, "o laço do display");
		// The set taken here is the baseline that umSoLacoNovo compares against.
		return lacosDoDisplay();
	}

	// After a restart and the new handshake, one display loop runs, and not one from before.
	private static void umSoLacoNovo(Set<Thread> antes) throws Exception {
		espera(() -> {
			Set<Thread> agora = lacosDoDisplay();
			// Exactly one loop, sharing no thread with the baseline, means the old loop ended and
			// the new session started only one.
			return agora.size() == 1 && Collections.disjoint(agora, antes);
		}, "um só laço do display, novo");
	}

	@Test
	void servidorQueFechaAConexaoEProcuradoDeNovo() throws Exception {
		srv.conecta("#tc505|1.20");
		// Closing from the server side must make the terminal connect again by itself.
		srv.sock.close();
		srv.conecta("#tc505|1.20");
	}

	@Test
	void reconf02LevaAsNovasConfiguracoesAoPainelEAoArquivoEReconecta() throws Exception {
		Set<Thread> antes = conectaComLacoDoDisplay();
		// Fields are length-prefixed as in the configuration answers: ';' for the 11-character
		// Loja Centro, ':' for the 10-character Consulte o; the final '2' becomes the display
		// time.
		srv.envia("#reconf029127.0.0.1910.0.0.54=255.255.255.09Bem-vindo;Loja Centro:Consulte o5preco2");
		srv.conecta("#tc505|1.20");
		umSoLacoNovo(antes);
		assertEquals("10.0.0.54", conf.eip_term.getText());
		assertEquals("Loja Centro", conf.el2.getText());
		assertEquals("2", conf.etime_exib.getText());
		// The new values must reach config.txt as well as the panel fields.
		String arquivo = Files.readString(Path.of("config.txt"));
		for (String linha : new String[] { "IPServer=127.0.0.1", "IPTerm=10.0.0.54", "NetMask=255.255.255.0", "Time=2",
				"Line1=Bem-vindo", "Line2=Loja Centro", "Line3=Consulte o", "Line4=preco" })
			assertTrue(arquivo.contains(linha + "\n"), linha);
		espera(() -> linha(pd, 1).equals("Bem-vindo") || linha(pd, 1).equals("Consulte o"), "as novas linhas de repouso");
	}

	@Test
	void respostaSemPipeFechaASessaoEReconectaComUmSoLacoNovo() throws Exception {
		Set<Thread> antes = conectaComLacoDoDisplay();
		Socket antiga = srv.sock;
		// A reply without '|' makes the terminal end the session and connect again.
		srv.envia("#semPipe");
		srv.conecta("#tc505|1.20");
		umSoLacoNovo(antes);
		// read returning -1 shows the terminal closed its side of the old connection.
		assertEquals(-1, antiga.getInputStream().read(), "a conexão antiga fechada");
	}

	@Test
	void restartsoftRespondeEReconecta() throws Exception {
		Set<Thread> antes = conectaComLacoDoDisplay();
		// A buffered frame shown for 20 s (0x14): the restart comes while the loop is in mostraLoop.
		srv.envia("#img0101140100000000\u0017".getBytes(), new byte[1026]);
		srv.recebe("#img_ok00");
		espera(() -> !threadsEm(Panel_Display.class, "mostraLoop").isEmpty(), "a imagem guardada");
		Thread.sleep(400); // past the frame's 180 ms, into its 20 s
		srv.envia("#restartsoft0000");
		assertEquals("#restartsoft_ok", srv.recebe("#restartsoft_ok"));
		srv.conecta("#tc505|1.20");
		umSoLacoNovo(antes);
		// pd.img being false shows the restart brought the display back to text rather than
		// leaving the stored image shown.
		assertFalse(pd.img, "o texto de volta no display");
	}
}
