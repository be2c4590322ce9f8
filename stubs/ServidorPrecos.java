// Stand-in for the price server (not the real one): a small server on 127.0.0.1:6500 that the
// emulator can run against. It greets each terminal with #ok, prints what the terminal sends,
// answers barcodes from a product table and sends the lines typed on standard input.
// Start from the project root: java stubs/ServidorPrecos.java [product table, default stubs/produtos.txt]

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ServidorPrecos {

	// Starts of the terminal's answers to the server's commands; anything else is a barcode.
	static final String[] RESPOSTAS = { "#tc505|", "#tc502|", "#live", "#checklive_ok", "#alwayslive_ok", "#config",
			"#extconfig", "#updconfig", "#paramconfig", "#img_ok", "#restartsoft_ok" };

	static final Map<String, String> produtos = new HashMap<>();
	static volatile Socket terminal;

	public static void main(String[] args) throws IOException {
		// One product a line: code;description;price
		Path tabela = Paths.get(args.length > 0 ? args[0] : "stubs/produtos.txt");
		for (String linha : Files.readAllLines(tabela)) {
			String[] campos = linha.split(";");
			if (campos.length == 3)
				produtos.put(campos[0].trim(), "#" + campos[1].trim() + "|" + campos[2].trim());
		}
		Thread teclado = new Thread(ServidorPrecos::leTeclado);
		teclado.setDaemon(true);
		teclado.start();

		try (ServerSocket servidor = new ServerSocket(6500, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("Servidor de precos em 127.0.0.1:6500, " + produtos.size() + " produtos");
			while (true) {
				Socket novo = servidor.accept();
				// A terminal that reconnects after a timeout leaves its old connection open: one at a time.
				if (terminal != null)
					terminal.close();
				terminal = novo;
				new Thread(() -> atende(novo)).start();
			}
		}
	}

	static void atende(Socket sock) {
		System.out.println("Terminal conectado: " + sock.getRemoteSocketAddress());
		try {
			envia(sock, "#ok".getBytes());
			InputStream in = sock.getInputStream();
			byte[] dados = new byte[4096];
			int qtd;
			while ((qtd = in.read(dados)) > 0) {
				String msg = new String(dados, 0, qtd);
				System.out.println("<- " + msg);
				if (msg.startsWith("#") && !eResposta(msg)) {
					String resposta = produtos.getOrDefault(msg.substring(1), "#nfound");
					envia(sock, resposta.getBytes());
					System.out.println("-> " + resposta);
				}
			}
		} catch (IOException e) {
		}
		System.out.println("Terminal desconectado");
	}

	static boolean eResposta(String msg) {
		for (String resposta : RESPOSTAS)
			if (msg.startsWith(resposta))
				return true;
		return false;
	}

	// Each line typed is sent as it stands; "@file" sends that file's bytes unchanged.
	static void leTeclado() {
		Scanner teclado = new Scanner(System.in);
		while (teclado.hasNextLine()) {
			String linha = teclado.nextLine();
			Socket sock = terminal;
			try {
				if (sock == null || sock.isClosed())
					System.out.println("Nenhum terminal conectado");
				else if (linha.startsWith("@"))
					envia(sock, Files.readAllBytes(Paths.get(linha.substring(1))));
				else if (!linha.isEmpty())
					envia(sock, linha.getBytes());
			} catch (IOException e) {
				System.out.println("Erro: " + e.getMessage());
			}
		}
	}

	static synchronized void envia(Socket sock, byte[] dados) throws IOException {
		OutputStream out = sock.getOutputStream();
		out.write(dados);
		out.flush();
	}
}
