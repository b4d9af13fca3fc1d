package dorrefen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

public class StartSPG {
 
    //Main-Einsprungspunkt des Programms
    public static void main(String[] args) {
        
        //Fenster erstellen
        final JFrame f = new JFrame("2019-12-07, Sitzplan-Generator, (c) {autor|lehrer}@schule.example");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setIconImage(Static.IMAGE_LOGO_32.getImage());
        f.setSize(1024, 800);
        f.setLocationRelativeTo(null);              //Mittig auf den Monitor
        f.setContentPane(new ViewPanelMain());
        f.setVisible(true);

        //Schriftgrößen-Faktor beim Start
        double initSchriftGroesse = 1; //100%
        // Runs after the frame is visible so the whole component tree from ViewPanelMain gets the
        // fonts. Until then the Static font fields are null. Factor 1 means screen height divided
        // by 80.
        set_schrift_groesse(initSchriftGroesse, new Component[]{f});
    }
    
    //Funktion zum Ändern aller Schriftarten/größen
    private static void set_schrift_groesse(double new_size, Component[] COMP) {
        
        //Ermittle mit der aktuellen Bildschirmhöhe die Schriftgröße passend zum Faktor new_size
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: screen height 1080 at factor 1 gives 1080/80 = 13, because the cast truncates
        // 13.5. Then size2 = 39/4 = 9, and FONT_DEFAULT_SMALLER gets 9.
        int size1 = (int) ((d.height*new_size)/80.0);             //Eingestellte Schriftgröße
        int size2 = (size1*3)/4;                //Eingestellte Schriftgröße eine Stufe kleiner
        
        Static.FONT_DEFAULT = new Font("SansSerif", Font.PLAIN, size1);
        Static.FONT_DEFAULT_SMALLER = new Font("SansSerif", Font.PLAIN, size2);
        Static.FONT_TITLED_BORDER = new Font("Serif", Font.BOLD, size1);
        Static.FONT_TEXT_AREA = new Font("Monospaced", Font.PLAIN, size1);
        Static.FONT_CHECK_BOX = new Font("SansSerif", Font.PLAIN, size1);
        
        //Anpassen aller Komponenten
        set_font_recursive(COMP);
    }
    
    //Rekursive Funktion nach unten durchlaufen, um alle Elemente zu ändern
    private static void set_font_recursive(Component[] comp) {
               
        // Each component first gets FONT_DEFAULT, then its children are walked, then the
        // type-specific fonts below are set, so those win for that component.
        for (int x=0; x<comp.length; x++) {
                        
            Component c = comp[x];
                    
            //Neue Standard-Schrift zuweisen, Fehler werden ignoriert
            try{c.setFont(Static.FONT_DEFAULT);}catch(Exception e){}

            //Untergeordnete Komponenten
            if (c instanceof Container) {set_font_recursive(((Container)c).getComponents());}

            //Spezialisierte Darstellung für CheckBox
            if(c instanceof JCheckBox) {
                c.setFont(Static.FONT_CHECK_BOX);
            }
            
            //Spezialisierte Darstellung für Textfelder mit mehreren Zeilen
            if(c instanceof JTextArea) {
                c.setFont(Static.FONT_TEXT_AREA);
            }
            
            //Spezialisierte Darstellung für TitelBoxen
            if (c instanceof JScrollPane) {
                JScrollPane scroll = (JScrollPane) c;
                if (scroll.getBorder() instanceof TitledBorder) {
                    TitledBorder tb = (TitledBorder) scroll.getBorder();
                    tb.setTitleFont(Static.FONT_TITLED_BORDER);
                }
            }
            
            //Spezialisierte Darstellung für Spinner
            if ( c instanceof JSpinner ) {
                // Assumes the editor is a JSpinner.DefaultEditor; any other editor makes the cast
                // throw, and that is not caught here.
                JSpinner spinner = (JSpinner)c;
                ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setFont(Static.FONT_DEFAULT);
            }
            
            //Spezialisierte Darstellung für Panels mit Titel-Rahmen
            if (c instanceof JPanel) {
                JPanel panel = (JPanel) c;
                if (panel.getBorder() instanceof TitledBorder) {
                    TitledBorder tb = (TitledBorder) panel.getBorder();
                    tb.setTitleFont(Static.FONT_TITLED_BORDER);
                }
            }
            
            //Spezialisierte Darstellung für Menüs
            if (c instanceof JMenu) {
                JMenu menu = (JMenu)c;
                // Menu items sit in the popup rather than in getComponents, so they are walked
                // separately. FontUIResource marks the font as look-and-feel supplied, so a later
                // updateUI may replace it.
                menu.setFont(new FontUIResource(Static.FONT_DEFAULT));
                set_font_recursive(menu.getMenuComponents());
            }

            if(c instanceof JButton) {
                JButton jb = (JButton) c;
                jb.getText();
            }
            
        }
    } 
}
