package br.com.alvonia.tc505.emulador;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

// The test plays the price server: a loopback ServerSocket on port 6500, one terminal at a time.
class ServidorDeTeste implements AutoCloseable {
	private final ServerSocket servidor;
	Socket sock;
	private final StringBuilder recebido = new StringBuilder();

	ServidorDeTeste() throws IOException {
		servidor = new ServerSocket(6500, 5, InetAddress.getLoopbackAddress());
		servidor.setSoTimeout(10000);
	}

	void aceita() throws IOException {
		sock = servidor.accept();
		sock.setSoTimeout(100);
		recebido.setLength(0);
	}

	// Accepts the terminal, greets it with #ok and waits for its identification.
	void conecta(String identificacao) throws Exception {
		aceita();
		envia("#ok");
		assertEquals(identificacao, recebe(identificacao));
	}

	void envia(String texto) throws IOException {
		envia(texto.getBytes(StandardCharsets.UTF_8));
	}

	void envia(byte[]... partes) throws IOException {
		OutputStream out = sock.getOutputStream();
		for (byte[] parte : partes)
			out.write(parte);
		out.flush();
	}

	// Waits at most 5 s for the terminal to send esperado; returns all it sent up to that point.
	String recebe(String esperado) throws IOException {
		long fim = System.currentTimeMillis() + 5000;
		byte[] dados = new byte[4096];
		while (recebido.indexOf(esperado) < 0) {
			assertTrue(System.currentTimeMillis() < fim, "esperava " + esperado + ", veio " + recebido);
			try {
				int qtd = sock.getInputStream().read(dados);
				assertTrue(qtd > 0, "conexão fechada");
				recebido.append(new String(dados, 0, qtd, StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
			}
		}
		int fimEsperado = recebido.indexOf(esperado) + esperado.length();
		String veio = recebido.substring(0, fimEsperado);
		recebido.delete(0, fimEsperado);
		return veio;
	}

	@Override
	public void close() throws IOException {
		servidor.close();
	}

	static void espera(Callable<Boolean> condicao, String oQue) throws Exception {
		long fim = System.currentTimeMillis() + 5000;
		while (!condicao.call()) {
			assertTrue(System.currentTimeMillis() < fim, "esperava " + oQue);
			Thread.sleep(20);
		}
	}

	// Display line n (1 or 2) as shown: its two half-lines joined.
	static String linha(Panel_Display pd, int n) throws Exception {
		return (meiaLinha(pd, "linha" + n + "1") + meiaLinha(pd, "linha" + n + "2")).trim();
	}

	static String meiaLinha(Panel_Display pd, String nome) throws Exception {
		Field campo = Panel_Display.class.getDeclaredField(nome);
		campo.setAccessible(true);
		return (String) campo.get(pd);
	}
}
