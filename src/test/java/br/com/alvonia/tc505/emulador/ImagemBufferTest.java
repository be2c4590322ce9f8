/*
 * Checks that frames stored through Controle_Display.sendToDisp are shown in order by
 * Panel_Display.mostraLoop. Two 1024-byte bitmaps with different fills must be drawn alternately
 * a, b, a, b, with no blank frame between them. An overriding drawImage records each bitmap it is
 * given, and the test ends the loop by setting pd.text.
 */
package br.com.alvonia.tc505.emulador;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImagemBufferTest {

	@Test
	void imagemComIndiceMostraOsQuadrosGuardadosEmOrdemSemQuadroVazio() throws Exception {
		List<byte[]> desenhados = new ArrayList<>();
		Panel_Display pd = new Panel_Display() {
			@Override
			public void drawImage(byte[] bytes) {
				synchronized (desenhados) {
					// A snapshot of the first 1024 bytes is taken at the call; the list is shared
					// with the loop thread, hence the lock.
					desenhados.add(Arrays.copyOf(bytes, 1024));
				}
				super.drawImage(bytes);
			}
		};
		Configuracoes conf = new Configuracoes();
		Controle_Display cd = new Controle_Display(pd, conf);
		// Two frames of 1026 bytes each: a 1024-byte bitmap and two bytes that are not drawn.
		byte[] a = new byte[1024], b = new byte[1024];
		Arrays.fill(a, (byte) 0xF0);
		Arrays.fill(b, (byte) 0x0F);
		byte[] imagem = new byte[2 * 1026];
		System.arraycopy(a, 0, imagem, 0, 1024);
		System.arraycopy(b, 0, imagem, 1026, 1024);

		cd.sendToDisp((byte) 1, (byte) 1, (byte) 0, (byte) 2, (short) 0, (short) 0, imagem.length, imagem);
		// Both frames must already be buffered before the loop starts.
		assertEquals(2, pd.bufimg.contador);
		Thread loop = new Thread(pd::mostraLoop);
		loop.start();
		long fim = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < fim && tamanho(desenhados) < 4)
			Thread.sleep(20);
		pd.text = true;
		loop.join(2000);
		synchronized (desenhados) {
			assertTrue(desenhados.size() >= 4);
			for (int i = 0; i < 4; i++)
				assertArrayEquals(i % 2 == 0 ? a : b, desenhados.get(i), "quadro " + i);
		}
	}

	/**
	 * Reads the size under the same lock the drawing thread takes when it adds a frame.
	 */
	private static int tamanho(List<byte[]> l) {
		synchronized (l) {
			return l.size();
		}
	}
}
