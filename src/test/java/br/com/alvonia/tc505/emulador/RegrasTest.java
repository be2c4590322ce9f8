/*
 * Unit checks on small conversions the terminal relies on: two ASCII hex digits to one byte,
 * cutting a price at '#', splitting a byte into bits, laying a 1024-byte bitmap onto the display
 * image, and splitting a display line into 10-character halves.
 */
package br.com.alvonia.tc505.emulador;

import static br.com.alvonia.tc505.emulador.ServidorDeTeste.meiaLinha;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The rules the terminal's jobs rest on.
class RegrasTest {

	@Test
	void asciiToByteLeDigitosEHexMaiusculos() {
		assertEquals((byte) 0x3F, Terminal.asciiToByte((byte) '3', (byte) 'F'));
		assertEquals((byte) 0xA0, Terminal.asciiToByte((byte) 'A', (byte) '0'));
		// 'F','F' gives 0xFF, which as a signed byte is -1.
		assertEquals((byte) -1, Terminal.asciiToByte((byte) 'F', (byte) 'F'));
	}

	@Test
	void trataPriceCortaNoSustenidoSoDepoisDoInicio() {
		Terminal terminal = new Terminal(null, null, null, null);
		assertEquals("12,90", terminal.trataPrice("12,90#live?"));
		assertEquals("12,90", terminal.trataPrice("12,90"));
		// A '#' at index 0 is kept, so only a '#' after the start cuts the price.
		assertEquals("#x", terminal.trataPrice("#x"));
	}

	@Test
	void convertebyteDaOBitMenosSignificativoNoIndiceZero() {
		assertArrayEquals(new boolean[] { true, false, true, false, false, false, false, false }, Panel_Display.convertebyte((byte) 0x05));
		assertTrue(Panel_Display.convertebyte((byte) 0x80)[7]);
	}

	@Test
	void drawImagePoeOBitMaisSignificativoAEsquerdaEDezesseisBytesPorLinha() {
		Panel_Display pd = new Panel_Display();
		byte[] imagem = new byte[1024];
		imagem[0] = (byte) 0x80; // ponto (0,0)
		imagem[16 + 1] = 0x01; // linha 1, ponto 15
		pd.drawImage(imagem);
		// Each bitmap dot fills a 2x2 pixel block: dot (0,0) still covers pixel (1,1), pixel (2,0)
		// already belongs to the next dot, and dot 15 of row 1 covers x 30 to 31, y 2 to 3.
		int escuro = 0x05342E, verde = 0x48870C;
		assertEquals(escuro, pd.bufimage.getRGB(1, 1) & 0xFFFFFF);
		assertEquals(verde, pd.bufimage.getRGB(2, 0) & 0xFFFFFF);
		assertEquals(escuro, pd.bufimage.getRGB(30, 2) & 0xFFFFFF);
		assertEquals(escuro, pd.bufimage.getRGB(31, 3) & 0xFFFFFF);
		assertEquals(verde, pd.bufimage.getRGB(28, 2) & 0xFFFFFF);
		assertEquals(verde, pd.bufimage.getRGB(30, 0) & 0xFFFFFF);
	}

	@Test
	void setlinhaDivideEmDezCaracteres() throws Exception {
		Panel_Display pd = new Panel_Display();
		pd.setlinha1("Consulte o preco");
		assertEquals("Consulte o", meiaLinha(pd, "linha11"));
		assertEquals(" preco", meiaLinha(pd, "linha12"));
		// A line shorter than 10 characters leaves the second half as a single space, which
		// linha() trims away.
		pd.setlinha2("Curto");
		assertEquals("Curto", meiaLinha(pd, "linha21"));
		assertEquals(" ", meiaLinha(pd, "linha22"));
	}
}
