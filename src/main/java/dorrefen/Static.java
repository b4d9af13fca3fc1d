/*
 * Provides shared resources for the seating-plan program: icons loaded from the images folder on
 * the classpath, line-separator and operating-system strings, fonts, and a small counting helper.
 * The icon fields are filled once when the class is initialised. The five non-final fonts start as
 * null until StartSPG's font-size routine assigns them from the screen height, so code that reads
 * them must run after that call.
 */
package dorrefen;

import java.awt.Font;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.ImageIcon;

public class Static {
  
    private static final String PICTURE_PATH = "/images/";
    
    /**
     * This must stay declared above the icons loaded through getImage, because static fields
     * initialise in textual order and the fallback below would otherwise still be null.
     */
    public static final ImageIcon IMAGE_EMPTY = new ImageIcon();

    public static final ImageIcon IMAGE_OPEN = getImage("action_open_48.png");
    public static final ImageIcon IMAGE_PRINT = getImage("action_print_48.png");
    public static final ImageIcon IMAGE_SAVE = getImage("action_save_48.png");
    public static final ImageIcon IMAGE_SHUFFLE = getImage("action_dice_48.png");
    public static final ImageIcon IMAGE_IMPORT = getImage("action_import_48.png");
    public static final ImageIcon IMAGE_FAVORITES = getImage("action_favorites_48.png");
    public static final ImageIcon IMAGE_FAVORITES_CHOOSER = getImage("action_favorites_128.png");
    public static final ImageIcon IMAGE_LOGO_32 = getImage("logo_32.png");

    
    //Die verschiedenen Zeilentrenner unter Windows, Linux, Mac
    public static final String LINE_SEPERATOR = System.getProperty("line.separator"); //Linux="\n" und Win="\r\n" und Mac="\n"
    public static final String ASCII_CODE_10 = "" + (char) 10; //Ascii-Code von Zeichen für neue Zeile und NewLine (=="\n")
    
    //Welches Betriebssystem
    public static final String STRING_OS = System.getProperty("os.name").toLowerCase();
    
    //Allgemein schriftarten-Konfiguration
    static final Font FONT_NUMBER = new Font(Font.DIALOG, Font.PLAIN, 10);
    static final Font FONT_NAME = new Font(Font.DIALOG, Font.PLAIN, 10);
    
    //Font-Variablen für allgemeine Schrifart allen Text bearbeitbaren Komponenten
    static Font FONT_DEFAULT;
    static Font FONT_DEFAULT_SMALLER;
    static Font FONT_TITLED_BORDER;
    static Font FONT_TEXT_AREA;
    static Font FONT_CHECK_BOX;
    
    
    /**
     * A missing image makes getResource return null and the ImageIcon constructor then throws, so
     * the caller gets the shared empty icon instead of an exception.
     */
    public static ImageIcon getImage(String filename) {
        try {
            filename = PICTURE_PATH+filename;
            URL location = Static.class.getResource(filename);
            return new ImageIcon(location);
        } catch (Exception ex) {
            return IMAGE_EMPTY;
        }
    }
       
    
    /**
     * Sums, over all lines, the number of pieces that String.split returns for the regex. For
     * example, "a;b;c" with ";" counts 3 and "a;b;" counts 2, because trailing empty pieces are
     * dropped; an empty line still counts 1.
     */
    static int countElementsWithSeperator(LinkedList<String> lines, final String regex) {
        int count = 0;
        for(String line : lines) {count = count + line.split(regex).length;}
        return count;
    }
 
}
