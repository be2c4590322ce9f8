/*
 * Settings panel that mirrors config.txt, a file of seventeen key=value lines in a fixed order, as
 * labelled text fields and check boxes. The constructor lays out the form and calls openConfig,
 * which loads the file into the fields or, if the file is missing, writes defaults through
 * createConfig and then reads them. saveConfig checks every field and then either rewrites the
 * whole file or, if any check fails, reloads the fields from the file. updateConfig02 sets some
 * fields from outside and then saves. setTextos supplies the labels and the error texts that
 * saveConfig shows.
 */
package br.com.alvonia.tc505.emulador;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Formatter;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Configuracoes extends JPanel{

	private JLabel ip_serv;
	private JLabel ip_term;
	private JLabel net_mask;
	private JLabel l1;
	private JLabel l2;
	private JLabel l3;
	private JLabel l4;
	private JLabel time_exi;
	private JLabel gateway;
	private JLabel nome_serv;
	private JLabel nome_term;
	private JLabel end_update;
	private JLabel user;
	private JLabel pass;

	/**
	 * Public so other classes read current values directly; Controle_Display parses etime_exib and
	 * reads el1 to el4 as its idle display lines.
	 */
	public JTextField eip_serv;
	public JTextField eip_term;
	public JTextField enet_mask;
	public JTextField el1;
	public JTextField el2;
	public JTextField el3;
	public JTextField el4;
	public JTextField etime_exib;
	public JTextField egateway;
	public JTextField enome_serv;
	public JTextField enome_term;
	public JTextField eend_update;
	public JTextField euser;
	public JTextField epass;
	public JCheckBox eip_dinamico;
	public JCheckBox ebusca_serv;
	public JCheckBox eServer505;
	/**
	 * Unlike the other three check boxes, logrecord is neither written to nor read from
	 * config.txt, and setEnable does not touch it.
	 */
	public JCheckBox logrecord;

	private JButton salvar;

	private GridBagLayout layout;
	/**
	 * One constraints object serves every addComponente call, so an anchor set before a group of
	 * calls stays in effect for all of them.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	
	/**
	 * Filled only by setTextos from the language bundle; saveConfig puts erroIP in front of the
	 * rejected field value.
	 */
	private String erroIP;
	private String errolinha;
	private String erroTempo;
	private String erroNome;
	private String erroUsuario;

	public Configuracoes(){

		layout = new GridBagLayout();
		setLayout(layout);
		salvar = new JButton("Salvar");
		
		
		// saveConfig reports its own validation errors in dialogs; any exception that escapes it
		// ends the click handler with no message.
		salvar.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						try {	 	
							saveConfig();
						}
						catch (Exception e) {
						}
					}
				}); 

		// Atribui o nome dos campos de texto e seus respectivos valores

		ip_serv = new JLabel("IP Servidor: ");
		ip_term = new JLabel("IP Terminal: ");
		net_mask = new JLabel("Máscara de rede: ");
		l1 = new JLabel("Linha1: ");
		l2 = new JLabel("Linha2: ");
		l3 = new JLabel("Linha3: ");
		l4 = new JLabel("Linha4: ");
		time_exi = new JLabel("Tempo exib: ");
		gateway = new JLabel("Gateway: ");
		nome_serv = new JLabel("Servidor de nomes: ");
		nome_term = new JLabel("Nome do Terminal: ");
		end_update = new JLabel("Endereço de atualização: ");
		user = new JLabel("Usuário: ");
		pass = new JLabel("Senha: ");

		eip_serv = new JTextField (15);
		eip_term = new JTextField (15);
		enet_mask = new JTextField (15);
		el1 =  new JTextField (15);
		el2 =  new JTextField (15);
		el3 =  new JTextField (15);
		el4 =  new JTextField (15);
		etime_exib = new JTextField (15);
		eip_dinamico = new JCheckBox("IP Dinâmico");
		ebusca_serv = new JCheckBox("Busca Servidor");
		eServer505 = new JCheckBox("Servidor 505");
		logrecord = new JCheckBox("Gravar Log");
		egateway = new JTextField (15);
		enome_serv = new JTextField (15);
		enome_term = new JTextField (15);
		eend_update = new JTextField (15);
		euser = new JTextField (15);
		epass = new JTextField (15);

		// Inclui os componentes de interação

		constraints.anchor = GridBagConstraints.CENTER;

		// Alinhamento a esquerda
		constraints.anchor = GridBagConstraints.WEST;
		
		// Coluna dos labels
		addComponente(ip_serv, 1, 0, 1, 1); 
		// Rows 1 to 14 pair each label in column 0 with its text field in column 1. The text
		// fields span two columns, which leaves column 2 of row 16 free for the Save button.
		addComponente(ip_term, 2, 0, 1, 1); 
		addComponente(net_mask, 3, 0, 1, 1); 
		addComponente(gateway, 4, 0, 1, 1); 
		addComponente(nome_term, 5, 0, 1, 1);
		addComponente(nome_serv, 6, 0, 1, 1);
		addComponente(end_update, 7, 0, 1, 1);
		addComponente(time_exi, 8, 0, 1, 1); 
		addComponente(l1, 9, 0, 1, 1); 
		addComponente(l2, 10, 0, 1, 1); 
		addComponente(l3, 11, 0, 1, 1); 
		addComponente(l4, 12, 0, 1, 1);
		addComponente(user, 13, 0, 1, 1);
		addComponente(pass, 14, 0, 1, 1);
		// Checkbox
		constraints.anchor = GridBagConstraints.WEST;
		// Rows 15 and 16 hold the four check boxes, two in column 0 and two in column 1.
		addComponente(eip_dinamico, 15, 0, 1, 1);
		addComponente(ebusca_serv, 16, 0, 1, 1);

		// Colunas centrais
		addComponente(eServer505, 15, 1, 1, 1);
		addComponente(logrecord, 16, 1, 1, 1);
		
		constraints.anchor = GridBagConstraints.WEST;
		
		addComponente(eip_serv, 1, 1, 2, 1); 
		addComponente(eip_term, 2, 1, 2, 1); 
		addComponente(enet_mask, 3, 1, 2, 1); 
		addComponente(egateway, 4, 1, 2, 1);
		addComponente(enome_term, 5, 1, 2, 1);
		addComponente(enome_serv, 6, 1, 2, 1);
		addComponente(eend_update, 7, 1, 2, 1);
		addComponente(etime_exib, 8, 1, 2, 1);
		addComponente(el1, 9, 1, 2, 1); 
		addComponente(el2, 10, 1, 2, 1); 
		addComponente(el3, 11, 1, 2, 1); 
		addComponente(el4, 12, 1, 2, 1);
		addComponente(euser, 13, 1, 2, 1);
		addComponente(epass, 14, 1, 2, 1);
		
		// Alindando celulas com o centro horizontal
		constraints.anchor = GridBagConstraints.CENTER;
		// The anchor becomes CENTER just before this call, so only the button is centred in its
		// cell.
		addComponente(salvar, 16, 2, 1, 1);
		
		// Loading last means the fields already hold the file's values, or the defaults, when the
		// panel first appears.
		openConfig();
	}
	
	/**
	 * Only the two IPs, the mask, the time and the four lines are overwritten; the other fields
	 * keep their current values. If config.txt is missing, a dialog reports it and saveConfig
	 * still runs with the current values. If the file exists but cannot be opened, the exception
	 * skips both the update and the save.
	 */
	public void updateConfig02(String Ips, String Ipt, String Msk, String l1, String l2, String l3, String l4, int tempoexib ){
		File configuracoes = new File("config.txt");
		
		try {
			if (configuracoes.exists()) {
				// Falha se o arquivo nao puder ser aberto
				new Scanner(configuracoes).close();
				eip_serv.setText(Ips);
				eip_term.setText(Ipt);
				enet_mask.setText(Msk);
				etime_exib.setText(Integer.toString(tempoexib));
				el1.setText(l1);
				el2.setText(l2);
				el3.setText(l3);
				el4.setText(l4);
			} else
				JOptionPane.showMessageDialog(null, "Erro: config.txt não localizado");
			
			// Saving right away stores the new values. If any field fails validation, saveConfig
			// reloads every field from the file, which undoes the whole update.
			saveConfig();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the defaults in the exact key order and spelling that openConfig relies on.
	 * openConfig strips each key by a fixed character count, so renaming a key here breaks
	 * reading. Formatter creates config.txt or empties an existing one.
	 */
	private void createConfig(){
		Formatter file;
		try {
			file = new Formatter("config.txt");

			file.format("IPServer=%s\n", "192.168.0.2");
			file.format("IPTerm=%s\n", "192.168.0.54");
			file.format("NetMask=%s\n", "255.255.255.0");
			file.format("Gateway=%s\n", "192.168.0.2");
			file.format("Name=%s\n", "TC505");
			file.format("NameServ=%s\n", "192.168.0.2");
			file.format("UpdateAddress=%s\n", "http://www.empresa.example");
			file.format("Time=%s\n", "5");
			file.format("Line1=%s\n", "TC 505");
			file.format("Line2=%s\n", "Empresa");
			file.format("Line3=%s\n", "Verifique");
			file.format("Line4=%s\n", "o Preço");
			file.format("User=%s\n", "empresa");
			file.format("Pass=%s\n", "SENHA");
			file.format("IPDinamico=%s\n", "0");	
			file.format("BuscaServ=%s\n", "0");	
			file.format("Server505=%s\n", "1");	
			file.close();    
		}
		catch(Exception e){

		}
	}
	
	/**
	 * Splits at the first three dots and requires each of the four parts to parse as an integer
	 * from 0 to 255. "192.168.0" fails because the third indexOf returns -1 and substring throws.
	 * "1.2.3.4.5" fails because the last part, "4.5", does not parse.
	 */
	public boolean verificaIP(String IP){
		try{		
			int ponto1;
              			
			ponto1 = IP.indexOf('.');
			String aux = IP.substring(ponto1+1);
			String primeiro = IP.substring(0, ponto1);
				
			ponto1 = aux.indexOf('.');		
			String segundo = aux.substring(0, ponto1);
			aux = aux.substring(ponto1+1);
	
			ponto1 = aux.indexOf('.');
			String terceiro = aux.substring(0, ponto1);
			aux = aux.substring(ponto1+1);
			String quarto = aux;
	
			int pIP = Integer.parseInt(primeiro);
			int sIP = Integer.parseInt(segundo);
			int tIP = Integer.parseInt(terceiro);
			int qIP = Integer.parseInt(quarto);
	
			if(pIP < 0 || pIP > 255)
				return false;
			if(sIP < 0 || sIP > 255)
				return false;
			if(tIP < 0 || tIP > 255)
				return false;
			if(qIP < 0 || qIP > 255)
				return false;
		
			return true;
			
		}catch (Exception e){
		}
			// Reached only after an exception: a missing dot, an empty or non-numeric part, or a
			// null argument.
			return false;
	}

	/**
	 * Every check runs even after one fails, so the user sees one dialog per problem, and the file
	 * is rewritten only when none fail. The five address fields go through verificaIP. Display
	 * lines may have at most 20 characters, the terminal name, user and password at most 8, and
	 * the time must parse as an integer.
	 */
	public void saveConfig(){
		boolean erro = false;
		// Grava no arquivo ou cria arquivo se ele não exixtir

		if(!verificaIP(eip_serv.getText())){
			JOptionPane.showMessageDialog(null, erroIP + eip_serv.getText());
			erro = true;
		}
		
		if(!verificaIP(eip_term.getText())){
			JOptionPane.showMessageDialog(null, erroIP + eip_term.getText());
			erro = true;
		}
		
		if(!verificaIP(enet_mask.getText())){
			JOptionPane.showMessageDialog(null, erroIP + enet_mask.getText());
			erro = true;
		}
		
		if(!verificaIP(egateway.getText())){
			JOptionPane.showMessageDialog(null,erroIP + egateway.getText());
			erro = true;
		}
		
		if(!verificaIP(enome_serv.getText())){
			JOptionPane.showMessageDialog(null, erroIP + enome_serv.getText());
			erro = true;
		}
		
		// A single 21-character display line rejects the whole save.
		if(el1.getText().length() > 20 || el2.getText().length() > 20 || el3.getText().length() > 20 || el4.getText().length() > 20){
			JOptionPane.showMessageDialog(null, errolinha);
			erro = true;
		}
		
		if(enome_term.getText().length() > 8){
			JOptionPane.showMessageDialog(null, erroNome);
			erro = true;
		}
		
		if(euser.getText().length() > 8 || epass.getText().length() > 8){
			JOptionPane.showMessageDialog(null, erroUsuario);			
			erro = true;
		}
		
		// Only parsing is checked, so a zero or negative time is accepted and written.
		try{
			Integer.parseInt(etime_exib.getText());
		}catch (Exception e){
			JOptionPane.showMessageDialog(null, erroTempo);
			erro = true;	
		}
		
		if(!erro){
		Formatter file;
		try {
			// Key order and spelling must match openConfig, which reads lines by position and cuts
			// a fixed number of leading characters from each.
			file = new Formatter("config.txt");
			file.format("IPServer=%s\n", eip_serv.getText());
			file.format("IPTerm=%s\n", eip_term.getText());
			file.format("NetMask=%s\n", enet_mask.getText());
			file.format("Gateway=%s\n", egateway.getText());
			file.format("Name=%s\n", enome_term.getText());
			file.format("NameServ=%s\n", enome_serv.getText());
			file.format("UpdateAddress=%s\n", eend_update.getText());
			file.format("Time=%s\n", etime_exib.getText());
			file.format("Line1=%s\n", el1.getText());
			file.format("Line2=%s\n", el2.getText());
			file.format("Line3=%s\n", el3.getText());
			file.format("Line4=%s\n", el4.getText());
			file.format("User=%s\n", euser.getText());
			file.format("Pass=%s\n", epass.getText());
			// Check boxes are stored as 1 or 0; openConfig treats any value other than 1 as
			// unchecked.
			file.format("IPDinamico=%s\n", eip_dinamico.isSelected() ? "1" : "0");	
			file.format("BuscaServ=%s\n", ebusca_serv.isSelected() ? "1" : "0");	
			file.format("Server505=%s\n", eServer505.isSelected() ? "1" : "0");	
			file.close();    
			} catch (Exception e) {	
			}
		}else{
			// On any validation failure, the edits are discarded by reloading the fields from
			// config.txt.
			openConfig();
		}
	}
	
	/**
	 * Reads lines strictly in the order that createConfig and saveConfig write them. Each
	 * substring offset is the key length plus one for '='; "IPServer=" is 9 characters, so
	 * substring(9) leaves only the address.
	 */
	private void openConfig(){
		try{
			File configuracoes = new File("config.txt");

			// Abre o arquivo para atualizar as configurações ou inicializa 
			// um configuração padrão se o arquivo não existir
			
			if (configuracoes.exists()) {
				Scanner file = new Scanner (configuracoes);
				// A file that is too short, or a line shorter than its offset, throws here. Fields
				// read before the failure keep their new values, and the rest keep their old ones.
				eip_serv.setText(file.nextLine().substring(9));
				eip_term.setText(file.nextLine().substring(7));
				enet_mask.setText(file.nextLine().substring(8));
				egateway.setText(file.nextLine().substring(8));
				enome_term.setText(file.nextLine().substring(5));
				enome_serv.setText(file.nextLine().substring(9));
				eend_update.setText(file.nextLine().substring(14));
				etime_exib.setText(file.nextLine().substring(5));
				el1.setText(file.nextLine().substring(6));
				el2.setText(file.nextLine().substring(6));
				el3.setText(file.nextLine().substring(6));
				el4.setText(file.nextLine().substring(6));
				euser.setText(file.nextLine().substring(5));
				epass.setText(file.nextLine().substring(5));
				// The last three values are read with next(), which stops at whitespace. The
				// offset is again key plus '='; "IPDinamico=" is 11 characters.
				eip_dinamico.setSelected(file.next().substring(11).equals("1"));
				ebusca_serv.setSelected(file.next().substring(10).equals("1"));
				eServer505.setSelected(file.next().substring(10).equals("1"));
				file.close(); 
			} else {
				// After the defaults are written the file exists, so the second call reads it. A
				// file that could not be written leaves the fields empty.
				createConfig();
				if (configuracoes.exists())
					openConfig();
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * linha sets gridy and coluna gridx; whatever anchor is on the shared constraints at call time
	 * applies to c.
	 */
	private void addComponente(Component c, int linha, int coluna,
			int largura, int altura) {
		constraints.gridx = coluna;
		constraints.gridy = linha;
		constraints.gridwidth = largura;
		constraints.gridheight = altura;
		layout.setConstraints(c, constraints);
		add(c);
	}
	
	/**
	 * Locks or unlocks every field stored in the file plus the Save button together; text fields
	 * stay enabled but become read-only, while the check boxes are disabled.
	 */
	public void setEnable(boolean enable){
		eip_serv.setEditable(enable);
		eip_term.setEditable(enable);
		enet_mask.setEditable(enable);
		egateway.setEditable(enable);
		enome_term.setEditable(enable);
		enome_serv.setEditable(enable);
		eend_update.setEditable(enable);
		etime_exib.setEditable(enable);
		el1.setEditable(enable);
		el2.setEditable(enable);
		el3.setEditable(enable);
		el4.setEditable(enable);
		euser.setEditable(enable);
		epass.setEditable(enable);
		eip_dinamico.setEnabled(enable);
		ebusca_serv.setEnabled(enable);
		eServer505.setEnabled(enable);
		salvar.setEnabled(enable);
	}

	/**
	 * Each key must be in the bundle, because getString throws MissingResourceException for an
	 * absent key. The error strings set here are the ones saveConfig shows.
	 */
	public void setTextos(ResourceBundle idiomas) {
		ip_serv.setText(idiomas.getString("IPServ"));
		ip_term.setText(idiomas.getString("IPCli"));
		net_mask.setText(idiomas.getString("NetMask"));
		l1.setText(idiomas.getString("Linha1"));
		l2.setText(idiomas.getString("Linha2"));
		l3.setText(idiomas.getString("Linha3"));
		l4.setText(idiomas.getString("Linha4"));
		time_exi.setText(idiomas.getString("Tempo"));
		gateway.setText(idiomas.getString("Gateway"));
		nome_serv.setText(idiomas.getString("NomeServ"));
		nome_term.setText(idiomas.getString("NomeTerm"));
		end_update.setText(idiomas.getString("EndUpd"));
		user.setText(idiomas.getString("User"));
		pass.setText(idiomas.getString("Pass"));
		eip_dinamico.setText(idiomas.getString("Dinamico"));
		ebusca_serv.setText(idiomas.getString("Busca"));
		eServer505.setText(idiomas.getString("Server505"));
		logrecord.setText(idiomas.getString("Log"));
		erroIP = idiomas.getString("erroIP");
		errolinha = idiomas.getString("erroLinha");
		erroTempo = idiomas.getString("erroTempo");
		erroNome = idiomas.getString("erroNome");
		erroUsuario = idiomas.getString("erroUsuario");
	} 	
}
