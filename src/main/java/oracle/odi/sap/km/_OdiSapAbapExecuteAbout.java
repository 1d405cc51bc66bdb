package oracle.odi.sap.km;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class _OdiSapAbapExecuteAbout extends JDialog {    
  private JPanel headerPanel;
  private JLabel imageLabel;  
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel odiOTCaption;
  private JLabel odiOTDesc;
  private JPanel odiOTDetails;
  private JLabel odiOTVersion;
  private JLabel openTool;
  private JLabel odiOTVersionDetails;
  private JLabel odiOTProvider;  
    // End of variables declaration

  public _OdiSapAbapExecuteAbout(Frame parent, boolean modal) throws IOException {
    // With modal set to true, a later setVisible(true) blocks the calling thread until the dialog
    // is closed.
    super(parent, modal);
    initComponents();
    // Centering is done after setSize, so it is computed on the final 375x300 size.
    this.setSize(375,300);    
    this.setLocationRelativeTo(null);
  }
  
  /**
   * getResource returns null for a missing icon, and building an ImageIcon from that null URL
   * fails, so both png resources must be on the classpath at these absolute paths.
   */
  private void initComponents() throws IOException {
    
    // The first resource becomes the window icon. iconUrl is reassigned further down, so each
    // resource is wrapped before the variable changes.
    URL iconUrl = this.getClass().getResource("/oracle/odi/sap/km/_OdiSapAbapExecute_16.png");        
    this.setTitle("About SAP Connector(Open Tool)");
    this.setIconImage(new ImageIcon(iconUrl).getImage());
    
    GridBagConstraints c;
    this.setLayout(new GridBagLayout());
    
    // BorderLayout(1, 10) puts a 1-pixel horizontal and 10-pixel vertical gap between the title
    // (NORTH) and the version line (CENTER).
    headerPanel = new JPanel(new BorderLayout(1, 10));
    imageLabel = new JLabel();    
    openTool = new JLabel();
    odiOTVersion = new JLabel();
    odiOTDetails = new JPanel();
    jLabel4 = new JLabel();    
    jLabel5 = new JLabel();
    odiOTDesc = new JLabel();
    odiOTCaption = new JLabel();    
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);        
        
    // The second resource is wrapped twice: once for imageLabel and once as the leading icon of
    // the title label.
    iconUrl = this.getClass().getResource("/oracle/odi/sap/km/_OdiSapAbapExecute_32.png");                
    imageLabel.setIcon(new ImageIcon(iconUrl));            
   
    openTool.setFont(new java.awt.Font("Verdana", Font.BOLD, 20)); 
    openTool.setText("SAP Connector(Open Tool)");
    openTool.setIcon(new ImageIcon(iconUrl));
    headerPanel.add(openTool,BorderLayout.NORTH);
     
    odiOTVersion.setFont(new Font("Tahoma", Font.BOLD, 10));
    // The leading spaces indent the version under the title. The value is the jar manifest's
    // implementation version, and string concatenation turns a missing entry into the text "null".
    odiOTVersion.setText("            Version : " + this.getClass().getPackage() .getImplementationVersion());    
    headerPanel.add(odiOTVersion,BorderLayout.CENTER);

    // A matte border with only a 1-pixel bottom edge draws a grey rule under the header.
    headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
    
    // One constraints object serves all four rows, and only gridy is changed per row. The 10-pixel
    // insets set here therefore also apply to every later row.
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;    
    c.insets = new Insets(10, 10, 10, 10);
    c.gridx = 0; c.gridy = 0;
    
    this.add(headerPanel, c);    
    
    // Description
    odiOTDesc.setText("<html><center>This Open Tool will upload an SAP ABAP program and also<br> Extracts the data from SAP Systems.</center></html>");
    c.fill =    GridBagConstraints.HORIZONTAL;
    c.ipady = 10;
    c.ipadx = 10;    
    c.gridx = 0; c.gridy = 1;
    this.add(odiOTDesc,c);
    
    // Secondary Details
    JLabel innerLab = new JLabel("Version    ");
    // The details panel has its own grid: column 0 holds the bold captions and column 1 their
    // values, with rows 0 and 1 pairing them.
    odiOTDetails.setLayout(new GridBagLayout());
    GridBagConstraints ic = new GridBagConstraints();
    ic.fill = GridBagConstraints.HORIZONTAL;
    // ipadx 30 widens every cell of the details grid by 30 pixels, which keeps the captions apart
    // from the values.
    ic.ipadx = 30;
    ic.gridx = 0; ic.gridy = 0;
    innerLab.setFont(new java.awt.Font("Verdana", Font.BOLD, 10));    
    odiOTDetails.add(innerLab,ic);
    
    // This is the same manifest version as in the header. A null version gives a JLabel with no
    // text here, rather than "null".
    innerLab = new JLabel(this.getClass().getPackage() .getImplementationVersion());
    innerLab.setFont(new java.awt.Font("Verdana", 4, 11)); 
    ic.gridx = 1; ic.gridy = 0;
    odiOTDetails.add(innerLab,ic);
    
    innerLab = new JLabel("Provider");
    innerLab.setFont(new java.awt.Font("Verdana", Font.BOLD, 10));
    ic.gridx = 0; ic.gridy = 1;
    odiOTDetails.add(innerLab,ic);
    
    innerLab = new JLabel("Oracle");
    innerLab.setFont(new java.awt.Font("Verdana", 4, 11));
    ic.gridx = 1; ic.gridy = 1;
    odiOTDetails.add(innerLab,ic);
    
    
    // c still carries the insets and padding from the rows above, so only the row index changes.
    c.fill =    GridBagConstraints.HORIZONTAL;
    c.gridx = 0; c.gridy = 2;
    this.add(odiOTDetails,c);
    
    // Copy Right Notice
    odiOTCaption.setText("<html><center>Copyright(c) 1997, 2012 Oracle and/or its affiliates. <br> All Rights Reserved.</center></html>");
    c.fill =    GridBagConstraints.HORIZONTAL;    
    c.gridx = 0; c.gridy = 3;
    this.add(odiOTCaption,c);
    
  }
  
  /**
   * The dialog is modal, so setVisible blocks until it is closed. Exceptions from construction,
   * such as a missing icon, are only printed. The listener is added before showing, so it receives
   * the window's events from the first opening.
   */
  public static void main(String args[]) {
    try {
      _OdiSapAbapExecuteAbout dialog =
          new _OdiSapAbapExecuteAbout(new JFrame(), true);
      dialog.addWindowListener(new CustomWindowAdapter());
      dialog.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
