/*
 * Keeps the whole state of a seating-chart editor in one object. That state is a names list that a
 * Swing JTable edits through the TableModel methods, forbidden and allowed person pairs parsed
 * from comma-separated text, a fixed 15 by 11 grid of cells with a seat code and the person placed
 * there, display and print settings, and the right-button drag state. Almost every mutator ends in
 * fireModelChanged so ModelChangeListeners can redraw, and name edits also send TableModelEvents
 * to the table listeners. A person number n links names row n-1, pair matrix index n and grid
 * cells, where 0 means an empty seat. The model writes file format 7 and reads formats 1 to 7,
 * chosen by a leading version int.
 */
package dorrefen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Acts as the JTable model for the names list, with three columns (number, Nachname, Vorname) and
 * one row per person slot, so the row count follows MAX_PERSONS.
 */
public final class Model implements TableModel
{
  //-------------------------------------------------------------------------
  // Koordinaten-Angaben in Pixel  
  //-------------------------------------------------------------------------
  
  public final int ROOM_DX=75;
  /**
   * The grid's top-left corner lies ROOM_DX by ROOM_DY pixels from the component origin;
   * mouse_to_Grid subtracts these before dividing by the cell size.
   */
  public final int ROOM_DY=75;
  /**
   * Each grid cell is TABLE_W by TABLE_H pixels, so with the offsets above column c starts at x =
   * 75 + 40*c.
   */
  public final int TABLE_W=40;
  public final int TABLE_H=40;
	
  //-------------------------------------------------------------------------
  // Tisch-Codes und Druck-Formate  
  //-------------------------------------------------------------------------  
  
  public static final int TABLE_NO=0; 
  /**
   * Cell codes kept in roomTableCodeAt. Only TABLE_YES cells receive persons in the random seating
   * and can be swapped by a right drag. A left click cycles NO, YES, BLOCKED, NO.
   */
  public static final int TABLE_YES=1; 
  public static final int TABLE_BLOCKED=2; 
  
  /**
   * Name formats for printState; this class only stores, saves, loads and returns the chosen code.
   */
  public static final int PRINT_VORNAME=1;
  public static final int PRINT_NACHNAME=2;
  public static final int PRINT_VORNAME_NACHNAME=3;
  public static final int PRINT_NACHNAME_VORNAME=4;
  
  //-------------------------------------------------------------------------  
  // Globale Einstellungen  
  //-------------------------------------------------------------------------
  
  private static final String HEADER    ="T A F E L"; 
  /**
   * Column titles returned by getColumnName for columns 0, 1 and 2.
   */
  private static final String HEADER_NUMMER="Nummer"; 
  private static final String HEADER_NACHNAME="Nachname"; 
  private static final String HEADER_VORNAME="Vorname"; 
 
  /**
   * Listeners reached by fireModelChanged after nearly every change, including each single name
   * set during a file read.
   */
  private final LinkedList<ModelChangeListener> listenersAll;
  
  /**
   * When false, mouse_to_Grid mirrors both row and column; getViewSchueler returns this flag.
   */
  private boolean        viewBehind;
  private boolean        showBorder;
  /**
   * One flag behind both setShowTableThicker and roomSetTableThicker, read by getShowTableThicker
   * and roomGetTableThickerActivated alike.
   */
  private boolean        showTableThicker;
  
 
  /**
   * One of the PRINT_ codes by default, but setPrintState and the file readers store any int.
   */
  private int printState;
  
  /**
   * Parent folder of the last file given to setFileToRemember; null until then.
   */
  private File lastOpenedDirectory;
  
  //-------------------------------------------------------------------------
  // GENAU ZUR KONTROLLE!!!
  // KEIN DIREKTES LESEN AUS AKTUELL STARTENDER ANWENDUNG 
  // SONDERN ÜBER model.xxxetXxxxx()!!! ANS MODEL WENDEN!!!
  //-------------------------------------------------------------------------
  
  private boolean[][]   forbiddenPair;
  /**
   * forbiddenPair is a symmetric matrix of size MAX_PERSONS+1 indexed by person number. Parsing
   * never sets row or column 0, so an empty seat (number 0) matches nothing. forbiddenText is the
   * raw text, kept and saved as entered, and forbiddenCount is the number of distinct unordered
   * pairs.
   */
  private String        forbiddenText;
  private int           forbiddenCount;
 
  /**
   * Same layout as the forbidden fields, but filled from lines that hold exactly one pair each.
   */
  private boolean[][]   allowedPair;
  private String        allowedText;
  private int           allowedCount;
  
  //-------------------------------------------------------------------------
  // GENAU ZUR KONTROLLE!!!
  // KEIN DIREKTES LESEN AUS AKTUELL STARTENDER ANWENDUNG 
  // SONDERN ÜBER model.xxxetXxxxx()!!! ANS MODEL WENDEN!!!
  //-------------------------------------------------------------------------
  
  private final LinkedList<TableModelListener> listenersNames;
  
  /**
   * Not final: namesSetClear replaces it when names are reset or a file is read. Valid person
   * numbers, the name array length and the JTable row count all follow it.
   */
  private int    MAX_PERSONS;
  /**
   * Indexed by row, i.e. person number minus one. namesSetClear fills every entry with an empty
   * string, and the setters store trimmed text.
   */
  private String namesNachnameAt[];  
  private String namesVornameAt[];
 
  //-------------------------------------------------------------------------------------------------------------
  // GENAU ZUR KONTROLLE!!!
  // KEIN DIREKTES LESEN AUS AKTUELL STARTENDER ANWENDUNG 
  // SONDERN ÜBER model.roomGetXxxxx()!!! ANS MODEL WENDEN!!!
  //-------------------------------------------------------------------------------------------------------------
  
  private final int     MAX_ROWS;
  private final int     MAX_COLS;
  
  /**
   * Indexed [row][col]. These are copies made by random seating or file reading, so later name
   * edits do not reach them.
   */
  private String        roomVornameAt[][];
  private int           roomTableCodeAt[][];
  
  private String        roomNachnameAt[][];
  /**
   * Holds person number 1..n, or 0 for an empty cell. Scoring and the neighbour checks use it as
   * an index into the pair matrices.
   */
  private int           roomPersonenNummerAt[][];
  
  // Für gedrückte rechte Maustaste; 
  // -1 steht für 'nicht gesetzt' und wird nach dem Loslassen wieder gesetzt
  private int mouseStartX; 
  private int mouseStartY;  
  /**
   * The start point is set only when the press lands inside the grid. The current point follows
   * every roomSetMouseCurrent call.
   */
  private int mouseCurrentX;
  private int mouseCurrentY;
  
  //-------------------------------------------------------------------------
  // Konstruktor
  //-------------------------------------------------------------------------
  
  public Model(int personen)
  {
	// Must be set before setClearAll, which sizes the pair matrices and name arrays from it.
	MAX_PERSONS=personen; 
	
	MAX_ROWS=15; 
	MAX_COLS=11; 
	
	// Mit einem Model-Objekt sind explizit zugehörig:
	listenersAll       =new LinkedList<ModelChangeListener>();
	// Both lists exist before setClearAll runs, because every clear method fires to them.
	listenersNames     =new LinkedList<TableModelListener>();
	
	// Zurück auf einen definierten Zustand:
	mouseStartX=-1; 
	mouseStartY=-1;  
	mouseCurrentX=-1;
	mouseCurrentY=-1; 
	
	lastOpenedDirectory=null;
	viewBehind=true;
	showBorder=true;
	showTableThicker=false;
	// Default print format; setPrintState and readVersion6/7 can replace it.
	printState=PRINT_VORNAME_NACHNAME;
	
	// bis hier hin Konfiguration / Einstellungen.
	// jetzt erst werden die Listen initialisiert:
	
	// Zurück auf einen definierten Zustand:
    setClearAll();
  }
  	
  //-------------------------------------------------------------------------------------------------------------
  // FUNKTIONS-BLOCK 
  // Allgemeine Informationen  
  //-------------------------------------------------------------------------------------------------------------
  
  public String getHeader()
  {
	// Constant title text, independent of any state.
	return HEADER;  
  }
    
  //-------------------------------------------------------------------------------------------------------------
  // FUNKTIONS-BLOCK 
  // Konstruktor-Aufgaben  
  //-------------------------------------------------------------------------------------------------------------

  //-------------------------------------------------------------------------------------------------------------
  // Alles auf 'LEER' setzen
  //-------------------------------------------------------------------------------------------------------------  
  
  public void setClearAll()
  {
	// The pair matrices are allocated first. On the constructor's call namesSetClear reads
	// forbiddenPair.length, which would fail on a null array if names were cleared first.
	allowedSetClear();
	forbiddenSetClear();
	// With the size unchanged, forbiddenPair.length is MAX_PERSONS+1, so namesSetClear does not
	// reparse the pair texts here.
	namesSetClear(MAX_PERSONS);
	// Comes last, and every table code, name and number in the grid is reset.
	roomSetClear();
	
	// Here namesSetClear keeps the count and fires only a table event, so this single fire covers
	// the rest.
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Ansicht von hinten aus Lehrer Sicht?
  //-------------------------------------------------------------------------------------------------------------  
  
  public void setViewBehind(boolean viewBehind)
  {
	// Affects only the mirroring in mouse_to_Grid and what getViewSchueler reports; cell contents
	// stay where they are.
	this.viewBehind=viewBehind;
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Rahmen anzeigen?
  //-------------------------------------------------------------------------------------------------------------  
  
  public void setShowBorder(boolean showBorder)
  {
	// Only stored, saved and reported here; drawing reads it through getShowBorder.
	this.showBorder=showBorder;
	fireModelChanged();
  }  
 
  //-------------------------------------------------------------------------------------------------------------
  // Tische groß?
  //-------------------------------------------------------------------------------------------------------------  
  
  public void setShowTableThicker(boolean showTableThicker)
  {
	// Writes the same field as roomSetTableThicker.
	this.showTableThicker=showTableThicker;
	fireModelChanged();
  }  
    
  //-------------------------------------------------------------------------------------------------------------
  // Rahmen anzeigen?
  //-------------------------------------------------------------------------------------------------------------  
  
  public boolean getShowBorder()
  {
	return showBorder;
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Tische groß?
  //-------------------------------------------------------------------------------------------------------------  
  
  public boolean getShowTableThicker()
  {
	return showTableThicker;
  }  
  
  //-------------------------------------------------------------------------------------------------------------
  // Wie es auf dem 'bevorstehenden' Ausdruck anzeigt wird
  //-------------------------------------------------------------------------------------------------------------  
  
  public boolean getViewSchueler()
  {
	// Returns viewBehind; true means mouse positions map to cells without mirroring.
	return viewBehind;
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Wie es auf dem 'bevorstehenden' Ausdruck anzeigt wird
  //-------------------------------------------------------------------------------------------------------------  
  
  public int getPrintState()
  {
	return printState;
  }
  
  public void setPrintState(int printState)
  {
   // No range check: the value is stored, saved in format 7 and handed to listeners as is.
   this.printState=printState;
   fireModelChanged();
  }
    
  
  //-------------------------------------------------------------------------------------------------------------
  // FUNKTIONS-BLOCK 
  // Verboten Liste  
  //-------------------------------------------------------------------------------------------------------------
    
  public void forbiddenSetClear()
  {
	// wegen Index bei 1-n gehört die n+1 dazu!
	forbiddenPair=new boolean[MAX_PERSONS+1][MAX_PERSONS+1]; 
	
	// cycle data und textinput mit den daten synchronisieren:
	forbiddenSetText("");
  }  
  
  
  
  //-------------------------------------------------------------------------------------------------------------
  // Anzahl 
  //-------------------------------------------------------------------------------------------------------------  
	
  public int getForbiddenCount()
  {
	// Counts each unordered pair once, as computed at the end of forbiddenSetText.
	return forbiddenCount;
  }  
    
  //-------------------------------------------------------------------------------------------------------------
  // Text wie er benötigt wird zum Abspeichern als Datei
  //-------------------------------------------------------------------------------------------------------------  

  public String getForbiddenText()
  {
	// Returns the text exactly as last set, including lines that the parser rejected.
	return forbiddenText;
  }

  //-------------------------------------------------------------------------------------------------------------
  // Input von Datei. 
  // Reset wird trotzdem vorraus gesetzt
  //-------------------------------------------------------------------------------------------------------------  
  
  public void forbiddenSetText(String forbiddentext)
  {
	// The text is stored before parsing and kept even if some lines fail, so saving writes back
	// what was entered.
	this.forbiddenText=forbiddentext;
	
	//---------------------------------------------------------------------
	// wegen Index bei 1-n gehört die n+1 dazu!
	// komplett alles zurücksetzen:
	//------------------------------------------	
	
	for (int i=1; i<= MAX_PERSONS; i++)
	  for (int j=1; j<=MAX_PERSONS; j++)
	  {
	    // Clearing indices 1..n is enough because the parser never writes row or column 0.
	    forbiddenPair[i][j]=false; 
	  }
    
	//---------------------------------------------------------------------
	// jede Zeile einzeln durchparsen, ob eine oder mehr Zahlen darin
	// enthalten sein sollen:
	//------------------------------------------
	
	
	String values[]=forbiddentext.split("\n");
    // Each line is one group, and every pair inside a group becomes forbidden. Example: "1,2,3"
    // marks 1-2, 1-3 and 2-3, so forbiddenCount ends at 3. A line with a single number has fewer
    // than two entries and is ignored.
    for (String v:values)
    {
      // A bad entry throws and ends only its own line. Bad means not an int, a repeated number, or
      // outside 1..MAX_PERSONS. Pairs already marked from that line stay, and parsing goes on with
      // the next line. Integer.parseInt takes no blanks, so "1, 2" fails on " 2".
      try 
      {
    	String words[]=v.split(",");
    	if (words.length>=2)
    	  for (int a=0; a<words.length; a++)
    	    for (int b=a+1; b<words.length; b++)
    	    {
    	      int wordA=Integer.parseInt(words[a]);
    	      int wordB=Integer.parseInt(words[b]);
    	      if (wordA==wordB)
    	        throw new Exception("v1==v2");
    	      if ((wordA<1) || (wordA>MAX_PERSONS))
    	        throw new Exception("v1="+wordA);
	          if ((wordB<1) || (wordB>MAX_PERSONS))
			    throw new Exception("v2="+wordB);            
	          forbiddenPair[wordA][wordB]=true;
	          forbiddenPair[wordB][wordA]=true;
    	    }
      }
      catch (Exception e)
      {}
    }
    // Each pair sits in both halves of the matrix, so true cells are counted and then halved. The
    // same pair on several lines lands on the same cells and counts once.
    forbiddenCount=0;
    for (int i=1; i<= MAX_PERSONS; i++)
      for (int j=1; j<=MAX_PERSONS; j++)
       if (forbiddenPair[i][j]==true)
         forbiddenCount++;
    forbiddenCount/=2;
    // Fires once per call, also when the call comes from a clear or a file read.
    fireModelChanged();
  }  
  
  //-------------------------------------------------------------------------------------------------------------
  // FUNKTIONS-BLOCK 
  // Erlaubt Liste  
  //-------------------------------------------------------------------------------------------------------------
    
  public void allowedSetClear()
  {
	// wegen Index bei 1-n gehört die n+1 dazu!
	allowedPair=new boolean[MAX_PERSONS+1][MAX_PERSONS+1]; 
	
	// cycle data und textinput mit den daten synchronisieren:
	allowedSetText("");
  }  
  
  
  
  //-------------------------------------------------------------------------------------------------------------
  // Anzahl 
  //-------------------------------------------------------------------------------------------------------------  
	
  public int getAllowedCount()
  {
	// Counts each unordered allowed pair once.
	return allowedCount;
  }  
    
  //-------------------------------------------------------------------------------------------------------------
  // Text wie er benötigt wird zum Abspeichern als Datei
  //-------------------------------------------------------------------------------------------------------------  

  public String getAllowedText()
  {
	// Returns the raw text as last set, which is what gets saved.
	return allowedText;
  }

  //-------------------------------------------------------------------------------------------------------------
  // Input von Datei. 
  // Reset wird trotzdem vorraus gesetzt
  //-------------------------------------------------------------------------------------------------------------  
  
  public void allowedSetText(String allowedText)
  {
	// Stored before parsing, unchanged, even if lines are rejected.
	this.allowedText=allowedText;
	
	//---------------------------------------------------------------------
	// wegen Index bei 1-n gehört die n+1 dazu!
	// komplett alles zurücksetzen:
	//------------------------------------------	
	
	for (int i=1; i<= MAX_PERSONS; i++)
	  for (int j=1; j<=MAX_PERSONS; j++)
	  {
		// Only indices 1..n are reset; index 0 is never written by the parser.
		allowedPair[i][j]=false; 
	  }
    
	//---------------------------------------------------------------------
	// jede Zeile einzeln durchparsen, ob genau zwei Zahlen darin
	// enthalten sind:
	//------------------------------------------
	
	
	String values[]=allowedText.split("\n");
    // Unlike the forbidden list, only lines with exactly two numbers count: "3,7" marks 3-7, and
    // "1,2,3" is skipped whole.
    for (String v:values)
    {
      try 
      {
    	String words[]=v.split(",");
    	if (words.length==2)
    	{
    	  int a=Integer.parseInt(words[0]);
   	      int b=Integer.parseInt(words[1]);
    	  // The same checks as the forbidden parser, and any failure skips just this line.
    	  if (a==b)
   	        throw new Exception("v1==v2");
    	  if ((a<1) || (a>MAX_PERSONS))
    	    throw new Exception("v1="+a);
	      if ((b<1) || (b>MAX_PERSONS))
		    throw new Exception("v2="+b);            
	      allowedPair[a][b]=true;
	      allowedPair[b][a]=true;
    	}
      }
      catch (Exception e)
      {}
    }
    // The symmetric cells are counted and halved, so "3,7" and "7,3" on two lines give a count of
    // 1.
    allowedCount=0;
    for (int i=1; i<= MAX_PERSONS; i++)
        for (int j=1; j<=MAX_PERSONS; j++)
          if (allowedPair[i][j]==true)
          allowedCount++;
    allowedCount/=2;
    fireModelChanged();
  }  

  //-------------------------------------------------------------------------------------------------------------
  // FUNKTIONS-BLOCK 
  // Raum-Sicht:
  //-------------------------------------------------------------------------------------------------------------
  
  public boolean roomGetTableThickerActivated()
  {
	// Same field as getShowTableThicker.
	return showTableThicker;  
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Alles zurück auf 'None'
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetClear()
  {
    // New arrays replace the old ones, so no reference to a previous grid stays valid.
    roomTableCodeAt     =new int[MAX_ROWS][MAX_COLS];
    roomVornameAt    =new String[MAX_ROWS][MAX_COLS];
    roomNachnameAt      =new String[MAX_ROWS][MAX_COLS];
    roomPersonenNummerAt=new int[MAX_ROWS][MAX_COLS];
    
    for (int r=0; r< MAX_ROWS; r++)
      for (int c=0; c< MAX_COLS; c++)
      {
    	// Every cell becomes no table, empty names and person 0, which the scoring treats as
    	// empty.
    	roomTableCodeAt      [r][c]=TABLE_NO;
    	roomVornameAt        [r][c]="";
    	roomNachnameAt       [r][c]="";
    	roomPersonenNummerAt [r][c]=0;
      }
    fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Leer / Schueler / Blockiert?
  //-------------------------------------------------------------------------------------------------------------  
  
  public int roomGetTableCodeAt(int row, int col)
  {
	// No bounds check: row must be 0..14 and col 0..10 or the array access throws.
	return roomTableCodeAt[row][col];
  }
  
  public int roomGetTablePersonenNummerAt(int row, int col)
  {
	return roomPersonenNummerAt[row][col];
  }
  
  public String roomGetTableNachnameAt(int row, int col)
  {
	return roomNachnameAt[row][col];
  }

  public String roomGetTableVornameAt(int row, int col)
  {
	return roomVornameAt[row][col];
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Tische groß?
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetTableThicker(boolean showTableThicker)
  {
	// Writes the same field as setShowTableThicker and fires the same event.
	this.showTableThicker=showTableThicker;
	fireModelChanged();
  }  
  
  
  public void roomSetTableCodeAt(int r, int c, int tableCode)
  {
	// Stores any code without checking it; the cell's names and number are left as they are.
	roomTableCodeAt[r][c]=tableCode;
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Linksklick: Tisch-Code durchschalten (Leer -> Schueler -> Blockiert -> Leer)
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetMouseStartLeftClick(int mouseX, int mouseY)
  {
	// A click outside the grid, or on row 0, maps to null and returns with no change and no event.
	int temp[]=mouse_to_Grid(mouseX, mouseY);
	if (temp==null) {return;}
	
	int row=temp[0];
	int col=temp[1];
	
	// Only the code changes. A person already seated here keeps name and number in the cell when
	// the code moves away from TABLE_YES.
	if (roomTableCodeAt[row][col]==TABLE_NO)
	{	  
	  roomTableCodeAt[row][col]=TABLE_YES;
	}
	else
	if (roomTableCodeAt[row][col]==TABLE_YES)
	{	  
	  roomTableCodeAt[row][col]=TABLE_BLOCKED;
	}
	else
	{
	  roomTableCodeAt[row][col]=TABLE_NO;	
	}
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Registriert nur, den click der mouse:
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetMouseStartRightClick(int mouseX, int mouseY)
  {
	// All four fields are reset first, so a press outside the grid leaves them at -1 and the later
	// release swaps nothing.
	mouseStartX=-1; 
	mouseStartY=-1;  
	mouseCurrentX=-1;
	mouseCurrentY=-1;
	
	int temp[]=mouse_to_Grid(mouseX, mouseY);
	if (temp==null) {return;}
	
	// Raw pixel positions are kept, not cells; the release converts the start point again through
	// mouse_to_Grid.
	mouseStartX=mouseX; 
	mouseStartY=mouseY;  
	mouseCurrentX=mouseX;
	mouseCurrentY=mouseY;
	fireModelChanged();	
  }

  //-------------------------------------------------------------------------------------------------------------
  // Registriert nur, die aktuelle Position der mouse:
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetMouseCurrent(int mouseX, int mouseY)
  {
	// Stored with no grid check and whether or not a drag has started.
	mouseCurrentX=mouseX;
	mouseCurrentY=mouseY;
	fireModelChanged();	
  }
  //-------------------------------------------------------------------------------------------------------------
  // Rechte Maustaste losgelassen: zwei besetzte Tische tauschen
  //-------------------------------------------------------------------------------------------------------------  
  
  public void roomSetMouseReleasedRight(int mouseX, int mouseY)
  {
	// The start is converted before the fields go back to -1. With no drag started mouseStartX is
	// -1, posX becomes negative and mouse_to_Grid returns null, so no swap follows.
	int temp1[]=mouse_to_Grid(mouseStartX,   mouseStartY);
	int temp2[]=mouse_to_Grid(mouseX,        mouseY);
	
	mouseStartX=-1; 
	mouseStartY=-1;  
	mouseCurrentX=-1;
	mouseCurrentY=-1;
	
	if ((temp1!=null) && (temp2!=null))
	{
	  // beides gültige Zahlen:
	  int r1=temp1[0];
	  int c1=temp1[1];
	  int r2=temp2[0];
	  int c2=temp2[1];
	  // Only two TABLE_YES cells swap. Dropping on the start cell swaps a cell with itself and
	  // changes nothing.
	  if ((roomTableCodeAt[r1][c1]==TABLE_YES) && 
	      (roomTableCodeAt[r2][c2]==TABLE_YES))
	    roomTauscheTische(r1,c1,r2,c2);
	}
	// Fires in every case, so listeners also see the drag fields back at -1.
	fireModelChanged();
  }
  //-------------------------------------------------------------------------------------------------------------
  // Mauskoordinaten in Zeile/Spalte umrechnen; null wenn ausserhalb
  //-------------------------------------------------------------------------------------------------------------  
  
  private int[] mouse_to_Grid(int mouseX, int mouseY)
  {
	// An Tisch klicken:
	int posX=mouseX-ROOM_DX;
	// The same offset applies to both axes, and the position is taken relative to the grid corner.
	int posY=mouseY-ROOM_DY;
	// Negative offsets are rejected before dividing, because integer division rounds toward zero:
	// posX -30 would give column 0 instead of falling outside.
	if (posX<0) return null;  
	if (posY<0) return null;
    // Example: mouse (200,120) gives posX 125 and posY 45, so col 3 and row 1.
    int col=(posX/TABLE_W);
    int row=(posY/TABLE_H);    
    
    
    // The front view mirrors both axes: col 3 and row 1 become col 7 and row 13. A row past the
    // bottom, such as 15, mirrors to -1 and is rejected below.
    if (viewBehind==false)
    {
      col=(MAX_COLS-1)-col;
      row=(MAX_ROWS-1)-row; 
    }
    
    // Nicht Rand:
    if ((col<0) || (col>=MAX_COLS))
      return null;
    // Row 0 is never returned, so no click can change a code in row 0 or drag a person there.
    if ((row<=0) || (row>=MAX_ROWS))
      return null;
    
    // Returns {row, col}; callers read the indices in that order.
    int temp[]=new int[2];
    temp[0]=row; 
    temp[1]=col;
    return temp;
  }
  
  /**
   * Grid size and pixel geometry for drawing, the same values mouse_to_Grid uses.
   */
  public int roomGetColumns()   
  {return MAX_COLS;}
  
  public int roomGetRows()   
  {return MAX_ROWS;}
    
  public int roomGetDeltaX()   
  {return ROOM_DX;}
  
  public int roomGetDeltaY()   
  {return ROOM_DY;}
    
  public int roomGetTableWidth()   
  {return TABLE_W;}
  
  public int roomGetTableHeight()   
  {return TABLE_H;}

  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - -1, wenn keine rechte Maustaste gedrückt ist
  //-------------------------------------------------------------------------------------------------------------    
  
  public int roomGetMouseStartRightClickX()
  {
	// Set only by roomSetMouseStartRightClick for a press inside the grid.
	return mouseStartX;  
  }

  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - -1, wenn keine rechte Maustaste gedrückt ist
  //-------------------------------------------------------------------------------------------------------------    
  
  public int roomGetMouseStartRightClickY()
  {
	return mouseStartY;  
  }
    
  
  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - -1, wenn keine rechte Maustaste gedrückt ist
  //-------------------------------------------------------------------------------------------------------------    

  public int roomGetMouseCurrentX()
  {
	// Unlike the start point, the current point is also written by roomSetMouseCurrent while no
	// drag is active.
	return mouseCurrentX;  
  }

  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - -1, wenn keine rechte Maustaste gedrückt ist
  //-------------------------------------------------------------------------------------------------------------    
  
  public int roomGetMouseCurrentY()
  {
	return mouseCurrentY;  
  }

  //-------------------------------------------------------------------------------------------------------------
  // Zufällige Sitzordnung, danach Optimierung nach Erlaubt-/Verboten-Liste
  //-------------------------------------------------------------------------------------------------------------    
  
  public void roomSetTableRandomSeatingOrder()
  {
    // Genau die zu vergebene namen anzahl, in gleicher Reihenfolge,
    // in Datenstruktur packen:
    for (int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	  {
		// Names and numbers are wiped in every cell, including cells that are no longer TABLE_YES;
		// table codes stay.
		roomVornameAt[r][c] ="";
		roomNachnameAt[r][c] ="";
		roomPersonenNummerAt[r][c]=0;
	  }
	
	// Persons go to TABLE_YES cells in row-major order, person i+1 taking names row i. With more
	// persons than seats the rest stay unseated. With fewer, the spare seats keep number 0. Rows
	// whose names are empty still get a seat.
	int i=0; 
	for (int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	  {
		if (roomTableCodeAt[r][c]==TABLE_YES)
		{
		  if (i<MAX_PERSONS)
		  {
		    roomVornameAt[r][c] =namesVornameAt[i];
		    roomNachnameAt[r][c] =namesNachnameAt[i];
		    roomPersonenNummerAt[r][c]=i+1; 
		    i++;
		  }
		}
	  }
	
	// Erst einmal ermitteln, wie viele zu plazieren wären:
	//-----------------------------------------------------
	
	int number=0; 
	// Counts seats, not persons, so empty seats take part in the shuffle.
	for (int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	  {
		if (roomTableCodeAt[r][c]==TABLE_YES)
		  number++;
	   }
	
	// LISTE erst einmal aufbauen, damit eine ZUFÄLLIGE ANORDNUNG:
	int list[][]=new int[number][2];
	// list holds (row,col) of each seat, so every swap below only moves persons between seats and
	// never onto other cells.
	i=0;
	for(int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	    if (roomTableCodeAt[r][c]==TABLE_YES)
	    {
	      list[i][0]=r;
	      list[i][1]=c;
	      i++;
	    }
	
	
	// ERST EINMAL ALLE INSGESAMT ZUFÄLLIG VERTAUSCHEN:
	//---------------------------------------------------
	
	for (i=0; i<number; i++)
	{
	  // Swaps each position with a random one to scatter the row-major start order before
	  // optimizing.
	  int i2=(int)(Math.random()*number);
	  roomTauscheTische(list,i,i2);
	}
	
	// DANN OPTIMIERUNGS-RUNDEN IM ANSCHLUSS:
		
	if (number>0)
	for (int runde=0; runde<10000; runde++)
	{
	  // Hill climbing over 10000 rounds: a random swap is kept unless the score drops, and ties
	  // are kept too. Each round scores the whole grid twice. The number>0 guard keeps list[0]
	  // from being read when there are no seats.
	  int bewertungVorher=roomGetBewertung();
	  
	  int z1=(int)(Math.random()*list.length);
	  int z2=(int)(Math.random()*list.length);	  
	  roomTauscheTische(list, z1, z2);
	  int bewertungNachher=roomGetBewertung();
	  // Swapping the same two entries again restores the layout exactly.
	  if (bewertungNachher<bewertungVorher)
	  {
		  // wieder zurük:
		  roomTauscheTische(list, z1, z2);
	  }
	}
	// A single event for the whole run; the intermediate swaps fire nothing.
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Tauscht die Personen zweier Tische aus der Liste
  //-------------------------------------------------------------------------------------------------------------  
  
  private void roomTauscheTische(int list[][], int z1, int z2)
  {
	// Entries of list are seat coordinates; this resolves two of them and swaps the persons there.
	int r1=list[z1][0];
	int c1=list[z1][1];
	  
	int r2=list[z2][0];  
	int c2=list[z2][1];
	roomTauscheTische(r1, c1, r2, c2);
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Tauscht die Personen zweier Tische
  //-------------------------------------------------------------------------------------------------------------    
  
  private void roomTauscheTische(int r1, int c1, int r2, int c2)
  {
	// Swaps first name, last name and person number together. Table codes stay put, so a seat
	// remains a seat.
	String vorname1=roomVornameAt[r1][c1];  
	String nachname1=roomNachnameAt[r1][c1];
	int nummer1=roomPersonenNummerAt[r1][c1]; 
	
	String vorname2=roomVornameAt[r2][c2];  
	String nachname2=roomNachnameAt[r2][c2];
	int nummer2=roomPersonenNummerAt[r2][c2]; 
	
	roomVornameAt[r1][c1]=vorname2;
	roomNachnameAt[r1][c1]=nachname2;
	roomPersonenNummerAt[r1][c1]=nummer2;
	
	roomVornameAt[r2][c2]=vorname1;
	roomNachnameAt[r2][c2]=nachname1;
	roomPersonenNummerAt[r2][c2]=nummer1;
  }  
  
  
  
  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - +1 pro erlaubtem, -1 pro verbotenem Nachbarpaar
  //-------------------------------------------------------------------------------------------------------------    
  
  public int roomGetBewertung()
  {
	// Each cell looks up, left and along all four diagonals. Orthogonal pairs are seen from one
	// end only, but each diagonal pair is seen from both ends: the up-left cell of (r,c) has (r,c)
	// as its down-right. Example: forbidden persons 1 and 2 side by side give -1, and diagonal to
	// each other give -2.
	int bewertung=0;
	
	for (int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	  {
		// An empty cell has number 0, whose matrix row is never set, so gaps add nothing.
		int n1=roomPersonenNummerAt[r][c];
			
		if (r>0)
		{
		  int n2=roomPersonenNummerAt[r-1][c];
		  // A pair listed as both forbidden and allowed adds -1 and +1, and the two cancel.
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
		}
		if (c>0)
		{
		  int n2=roomPersonenNummerAt[r][c-1];
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
	    }
	    if ((r>=1) && (c>=1))
	    {
		  int n2=roomPersonenNummerAt[r-1][c-1];
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
	    }

		// Bounds are tested before indexing, so the edge cells only look at neighbours that exist.
		if (((r+1)<MAX_ROWS) && (c>=1))
		{
		  int n2=roomPersonenNummerAt[r+1][c-1];
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
	    }

		if ((r>=1) && ((c+1)<MAX_COLS))
		{
		  int n2=roomPersonenNummerAt[r-1][c+1];
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
	    }
	    
	    if (((r+1)<MAX_ROWS) && ((c+1)<MAX_COLS))
		{
		  int n2=roomPersonenNummerAt[r+1][c+1];
		  if (forbiddenPair[n1][n2]==true) bewertung--;
		  if (allowedPair[n1][n2]==true) bewertung++;
	    }
	  }
    return bewertung;
  }
  
  //------------------------------------------------------------------------------------
  // Schreiben als Datei, direkt mit einem Objekt-Output-Stream
  //------------------------------------------------------------------------------------
  
  public void write_version_7(ObjectOutputStream oos) throws Exception
  {
   // The field order here must match readVersion7 exactly. The version int comes first so that
   // readFromStream can pick the reader.
   int version=7;
	  
   // GLOBALE EIGENSCHAFTEN-------------------
   oos.writeInt(version);
   oos.writeBoolean(viewBehind);
   oos.writeBoolean(showBorder);
   oos.writeBoolean(showTableThicker);
   oos.writeInt(printState);
   

   // NAMES-Teil:-----------------------------
   
   oos.writeInt(MAX_PERSONS);
   // Each person is written as Nachname then Vorname. writeUTF needs non-null strings, which
   // namesSetClear and the setters provide, and limits each one to 65535 encoded bytes.
   for (int i=0; i<MAX_PERSONS; i++)
	{
	 oos.writeUTF(namesNachnameAt[i]);
	 oos.writeUTF(namesVornameAt[i]);
	}
	// jeweils VOR zeilenumbruch-Zeichen
	oos.writeUTF(forbiddenText);
	// The raw pair texts are saved, not the matrices; reading parses them again.
	oos.writeUTF(allowedText);
	// RAUMWERTE:------------------------------
	
	for (int r=0; r<MAX_ROWS; r++)
	  for (int c=0; c<MAX_COLS; c++)
	  {
		  // Cells are written in row-major order with four values each. The grid size is not
		  // written, so readVersion7 assumes 15 by 11.
		  oos.writeInt(roomTableCodeAt[r][c]);
	      oos.writeUTF(roomVornameAt[r][c]);
	      oos.writeUTF(roomNachnameAt[r][c]);
	      oos.writeInt(roomPersonenNummerAt[r][c]);
	  }
   }

  //------------------------------------------------------------------------------------
  // Lesen als Datei, direkt mit einem Objekt-Input-Stream
  //------------------------------------------------------------------------------------
  
  public void readVersion7(ObjectInputStream ois) throws Exception
  {
	// readFromStream has already consumed the version int.
	viewBehind         =ois.readBoolean();
	showBorder         =ois.readBoolean();
	showTableThicker   =ois.readBoolean();
	printState		   =ois.readInt();
	
	//---------------------------------------
	// Für alle Objekte: die nummer an die stelle:
	//---------------------------------------
	int anz=ois.readInt();
	// Resizes the names to the stored count. If it grows, the current pair texts are reparsed for
	// the wider range before the saved ones replace them.
	namesSetClear(anz);
	
	for (int i=0; i<MAX_PERSONS; i++)
	 {
	  
	  namesSetNachnameAtRow(ois.readUTF(), i);  
	  namesSetVornameAtRow(ois.readUTF(), i);
     }    
	
	// The pair texts are parsed after the names, so MAX_PERSONS already holds the file's count and
	// numbers up to it are accepted.
	forbiddenSetText(ois.readUTF());  	  
	allowedSetText(ois.readUTF());  
	// Raum-Format ist verschachtelt:
	//---------------------------------------
	int cols=MAX_COLS;
	int rows=MAX_ROWS;
	// roomSetClear fires before the cells are filled, and the loop itself fires nothing.
	roomSetClear();
    for (int r=0; r<rows; r++)
      for (int c=0; c<cols; c++)
      {
	   // Codes and numbers are taken as stored, without range checks.
	   roomTableCodeAt[r][c]=ois.readInt();  
	   roomVornameAt[r][c]=ois.readUTF(); 
	   roomNachnameAt[r][c]=ois.readUTF(); 
	   roomPersonenNummerAt[r][c]=ois.readInt();
	  }
    }    
  
  
  
  //------------------------------------------------------------------------------------
  // Lesen als Datei, direkt mit einem Objekt-Input-Stream
  //------------------------------------------------------------------------------------
  
  public void readVersion6(ObjectInputStream ois) throws Exception
  {
	// Same sequence as readVersion7 up to the room part.
	viewBehind         =ois.readBoolean();
	showBorder         =ois.readBoolean();
	showTableThicker   =ois.readBoolean();
	printState		   =ois.readInt();
	
	//---------------------------------------
	// Für alle Objekte: die nummer an die stelle:
	//---------------------------------------
	int anz=ois.readInt();
	namesSetClear(anz);
	
	for (int i=0; i<MAX_PERSONS; i++)
	 {
	  
	  namesSetNachnameAtRow(ois.readUTF(), i);  
	  namesSetVornameAtRow(ois.readUTF(), i);
     }    
	
	forbiddenSetText(ois.readUTF());  	  
	allowedSetText(ois.readUTF());  
	// Raum-Format ist verschachtelt:
	//---------------------------------------
	int rows=ois.readInt();
	int cols=ois.readInt();
	roomSetClear();
    for (int r=0; r<rows; r++)
      for (int c=0; c<cols; c++)
      {
	   roomTableCodeAt[r][c]=ois.readInt();  
	   roomVornameAt[r][c]=ois.readUTF(); 
	   roomNachnameAt[r][c]=ois.readUTF(); 
	   roomPersonenNummerAt[r][c]=ois.readInt();
	  }
    }    
  
  //------------------------------------------------------------------------------------
  // Lesen von Datei-Format Version 5
  //------------------------------------------------------------------------------------
  
  private void readVersion5(ObjectInputStream ois) throws Exception
  {
	System.out.println("READING VERSION 5");
	// Version 5 has no global settings and starts directly with the person count, then Nachname
	// before Vorname for each person. MAX_PERSONS stays as it was unless the file holds more
	// persons, and rows past the count are empty.
	int anz=ois.readInt();
	namesSetClear(Math.max(anz, MAX_PERSONS));
	for (int i=0; i<anz; i++)
	{
        namesSetNachnameAtRow(ois.readUTF(), i);  
  	    namesSetVornameAtRow(ois.readUTF(), i);  
    }
    
    forbiddenSetText(ois.readUTF());  	  
    
    allowedSetText(ois.readUTF());  
   
    
    // Columns come before rows here, and cells are read column by column, the reverse of formats 6
    // and 7.
    int cols=ois.readInt();
    int rows=ois.readInt();
    roomSetClear();
    for (int c=0; c<cols; c++)
      for (int r=0; r<rows; r++)
      {
  	   roomTableCodeAt[r][c]=ois.readInt();  
  	   // Each cell holds one string, Vorname then Nachname, split at the comma. Person numbers are
  	   // not stored and stay 0, so scoring and neighbour checks treat every cell as empty until a
  	   // new random seating.
  	   String nameAt[]=ois.readUTF().split(",");
  	   if (nameAt.length>=1)
  	     roomVornameAt[r][c]=nameAt[0]; 
  	   if (nameAt.length>=2)
  	     roomNachnameAt[r][c]=nameAt[1]; 
  	  }
    }    
//------------------------------------------------------------------------------------
  // Lesen von Datei-Format Version 4
  //------------------------------------------------------------------------------------
  
  private void readVersion4(ObjectInputStream ois) throws Exception
  {
	System.out.println("READING VERSION 4");
    // Names come as one text with a line per person, Vorname first, unlike the stream order of
    // format 5. The global settings are not in this format and keep their current values.
    String textN=ois.readUTF();

    String temp[]=textN.split("\n");
    // Size is at least the current count, so a short list does not shrink the table.
    namesSetClear(Math.max(temp.length, MAX_PERSONS));
    for (int i=0; i<temp.length; i++)
    {
      // A line without a comma sets only the Vorname; the setters trim both parts.
      String namenAt[]=temp[i].split(",");
      if (namenAt.length>=1)
        namesSetVornameAtRow(namenAt[0], i);
      if (namenAt.length>=2)
        namesSetNachnameAtRow(namenAt[1], i);  	  
    }
    
    // Forbidden then allowed text, each parsed against the size just set.
    forbiddenSetText(ois.readUTF());  	  
    
    allowedSetText(ois.readUTF());  
   
    
    // Columns before rows, and cells are read column-major as in format 5.
    int cols=ois.readInt();
    int rows=ois.readInt();
    roomSetClear();
    for (int c=0; c<cols; c++)
      for (int r=0; r<rows; r++)
      {
  	   roomTableCodeAt[r][c]=ois.readInt();  
  	   // Names are split at the comma as in format 5, and person numbers stay 0.
  	   String nameAt[]=ois.readUTF().split(",");
  	   if (nameAt.length>=1)
  	     roomVornameAt[r][c]=nameAt[0]; 
  	   if (nameAt.length>=2)
  	     roomNachnameAt[r][c]=nameAt[1]; 
  	  }
    }    
  
  //------------------------------------------------------------------------------------
  // Lesen von Datei-Format Version 3
  //------------------------------------------------------------------------------------
  
  private void readVersion3(ObjectInputStream ois) throws Exception
  {
	// Same layout as format 4 but without an allowed list.
	System.out.println("READING VERSION 3");
    String textN=ois.readUTF();

    String temp[]=textN.split("\n");
    namesSetClear(Math.max(temp.length, MAX_PERSONS));
    for (int i=0; i<temp.length; i++)
    {
      String namenAt[]=temp[i].split(",");
      if (namenAt.length>=1)
        namesSetVornameAtRow(namenAt[0], i);
      if (namenAt.length>=2)
        namesSetNachnameAtRow(namenAt[1], i);  	  
    }
    
    // This format has no allowed list, so allowedText and its pairs stay as they were.
    forbiddenSetText(ois.readUTF());  	  
    int cols=ois.readInt();
    int rows=ois.readInt();
    roomSetClear();
    for (int c=0; c<cols; c++)
      for (int r=0; r<rows; r++)
      {
  	   roomTableCodeAt[r][c]=ois.readInt();  
  	   String nameAt[]=ois.readUTF().split(",");
  	   if (nameAt.length>=1)
  	     roomVornameAt[r][c]=nameAt[0]; 
  	   if (nameAt.length>=2)
  	     roomNachnameAt[r][c]=nameAt[1]; 
  	  }
    }    
    

    
    
  //------------------------------------------------------------------------------------
  // Lesen von Datei-Format Version 2
  //------------------------------------------------------------------------------------
  
  private void readVersion2(ObjectInputStream ois) throws Exception
  {
	// Only first names are stored, one UTF string per person, after the count.
	System.out.println("READING VERSION 2");
	int anz=ois.readInt();
	// Size is at least the current count; rows beyond the file's count stay empty.
	namesSetClear(Math.max(anz, MAX_PERSONS));
    for (int i=0; i<anz; i++)
    {      	
      namesSetVornameAtRow(ois.readUTF(),i);
    }
    int cols=ois.readInt();
    int rows=ois.readInt();
    roomSetClear();
    for (int c=0; c<cols; c++)
      for (int r=0; r<rows; r++)
      {
    	// Each cell is a boolean table flag, mapped to TABLE_YES or TABLE_NO, plus one name string
    	// stored whole as Vorname.
    	boolean t=ois.readBoolean();
    	roomTableCodeAt[r][c]=t?TABLE_YES:TABLE_NO; 
        roomVornameAt[r][c]=ois.readUTF(); 
      }
  }
  
  //------------------------------------------------------------------------------------
  // Lesen von Datei-Format-Version 1
  //------------------------------------------------------------------------------------
 
  private void readVersion1(ObjectInputStream ois) throws Exception
  {
	System.out.println("READING VERSION 1");
    int anz=ois.readInt();
    // Size is at least the current count, as in the other old readers.
    namesSetClear(Math.max(anz, MAX_PERSONS));
    
    for (int i=0; i<anz; i++)
    {      	
      namesSetVornameAtRow(ois.readUTF(),i);
    }
    // quadratischer Raum: Zeilen = Spalten
    int cols=ois.readInt();
    int rows=cols;
    roomSetClear();
    // Column by column like the other old formats, over a square of the stored size.
    for (int c=0; c<cols; c++)
      for (int r=0; r<rows; r++)
      {
      	boolean t=ois.readBoolean();
        roomTableCodeAt[r][c]=t?TABLE_YES:TABLE_NO; 
        roomVornameAt[r][c]=ois.readUTF();
      }
	  
  }

  //------------------------------------------------------------------------------------
  // Lesen als Datei, direkt mit einem Objekt-Input-Stream
  // ausgehandelt wird, welche Datei-Code-Version dies nun war
  //------------------------------------------------------------------------------------
  
  public void readFromStream(ObjectInputStream ois) throws Exception
  {
	// Nothing is reset first. An exception partway through leaves a mix of old and new state, and
	// formats 1 to 5 leave the view and print settings unchanged.
	int version=ois.readInt();
	System.out.println("READ GLOBAL VERSION "+version);
	     // Each reader expects the stream right after the version int.
	     if (version==1) readVersion1 (ois); 
	else if (version==2) readVersion2 (ois);
	else if (version==3) readVersion3 (ois);
	else if (version==4) readVersion4 (ois);
	else if (version==5) readVersion5 (ois);
	else if (version==6) readVersion6 (ois);
	else if (version==7) readVersion7 (ois);
	
	else throw new Exception("Dateiversion "+version+" ist unbekannt!"); 
  }

  //------------------------------------------------------------------------------------
  // EventListener der jedes mal gefeuert wird wenn sich irgendetwas im Model
  // verändert hat
  //------------------------------------------------------------------------------------
  
  public void addModelChangeListener(ModelChangeListener l)
  {
    // Fires to all listeners right away, so the new one is told of the current state at once.
    this.listenersAll.add(l);
    fireModelChanged();
  }
  
  //------------------------------------------------------------------------------------
  // EventListener der jedes mal gefeuert wird wenn sich irgendetwas im Model
  // verändert hat
  //------------------------------------------------------------------------------------
  
  public void fireModelChanged()
  {
   // Listeners run on the caller's thread in the order they were added.
   for (ModelChangeListener l:listenersAll)
     l.modelChanged();
  }
  
  
  //-------------------------------------------------------------------------------------------------------------
  // Alles zurück auf 'None'
  //-------------------------------------------------------------------------------------------------------------  
  
  public void namesSetClear(int size)
  {
	// MAX_PERSONS and the name arrays change here, and the table listeners learn of the new row
	// count. Entries are "" rather than null, so equals and writeUTF work without null checks.
	MAX_PERSONS=size;  
	// Old names are dropped, not copied; the file readers refill them row by row afterwards.
	namesVornameAt =new String[MAX_PERSONS];
	namesNachnameAt=new String[MAX_PERSONS];
	for (int i=0; i<MAX_PERSONS; i++)
	{
	  namesVornameAt[i]="";  
	  namesNachnameAt[i]="";  
	}
	// A TableModelEvent with only a source means all rows may have changed, which covers a changed
	// row count.
	for (TableModelListener tml:listenersNames)
	  tml.tableChanged(new TableModelEvent(this));
	// Wächst die Liste, wachsen die Paar-Tabellen mit (wegen Index bei 1-n gehört die n+1 dazu);
	// die Texte werden neu eingelesen, was je ein Model-Event feuert.
	if (MAX_PERSONS>=forbiddenPair.length)
	{
	  // Only growth triggers this, because matrices made for n persons have length n+1. Example:
	  // going from 30 to 32 persons, 32 >= 31, so both matrices are rebuilt at 33 and the texts
	  // reparsed, now accepting 31 and 32. On shrink the larger matrices stay and nothing is
	  // reparsed.
	  forbiddenPair=new boolean[MAX_PERSONS+1][MAX_PERSONS+1];
	  allowedPair  =new boolean[MAX_PERSONS+1][MAX_PERSONS+1];
	  forbiddenSetText(forbiddenText);
	  allowedSetText(allowedText);
	}
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Liefert: 
  // - die Zahl der Zeilen, in denen Vorname oder Nachname eingetragen ist
  //-------------------------------------------------------------------------------------------------------------    
  
  public int namesGetNumberOfValidPersons()
  {
 	// Names are trimmed on entry, so a name of only blanks counts as empty. Rows with both names
 	// empty are skipped here, although random seating still seats them.
 	int count=0;
 	for (int rowIndex=0; rowIndex<MAX_PERSONS; rowIndex++)
 	{	  
 	  String sNachname=namesNachnameAt[rowIndex];
 	  String sVorname=namesVornameAt [rowIndex];
 	  if  (sNachname.equals("")==false || sVorname.equals("")==false)
 		count++;  
 	}      
 	return count;
  }
   
  //-------------------------------------------------------------------------------------------------------------
  // Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  public void namesSetVornameAtRow(String vorname, int rowIndex)
  {
	// Trims before storing. rowIndex must lie in 0..MAX_PERSONS-1.
	vorname=namesNormalize(vorname);
	// The grid keeps its own copies, so the new name shows in the room only after the next random
	// seating.
	namesVornameAt[rowIndex]=vorname;
	// The JTable row and the model listeners are both told, in that order.
	fireRowChanged(rowIndex);
	fireModelChanged();
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  public void namesSetNachnameAtRow(String nachname, int rowIndex)
  {
	// Same steps as namesSetVornameAtRow for the other column.
	nachname=namesNormalize(nachname);
	namesNachnameAt[rowIndex]=nachname;
	fireRowChanged(rowIndex);
	fireModelChanged();
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public  int getRowCount()
  {
    // Equals MAX_PERSONS after namesSetClear.
    return namesVornameAt.length;
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public   int getColumnCount()
  {
    // Fixed: number, Nachname, Vorname.
    return 3;
  }

  
  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public String getColumnName(int columnIndex)
  {
	// Any index other than 0 to 2 throws.
	if (columnIndex==0) return HEADER_NUMMER;  
	if (columnIndex==1) return HEADER_NACHNAME;
	if (columnIndex==2) return HEADER_VORNAME;
    throw new UnsupportedOperationException("INVALID columnIndex "+columnIndex);
  }

  
  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public Class< ? > getColumnClass(int columnIndex)
  {
	// Integer for the number column lets JTable use its numeric renderer.
	if (columnIndex==0) return Integer.class;  
	if (columnIndex==1) return String.class;
	if (columnIndex==2) return String.class;
	throw new UnsupportedOperationException("INVALID columnIndex "+columnIndex);
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public  boolean isCellEditable(int rowIndex, int columnIndex)
  {
	// Column 0 is derived from the row index, so only the two name columns can be edited.
	if (columnIndex>0) return true;  
	else return false;
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public Object getValueAt(int rowIndex, int columnIndex)
  {
	// Shows rowIndex+1, the person number used in the pair lists and the grid; row 0 is person 1.
	if (columnIndex==0) return rowIndex+1;
	if (columnIndex==1) return namesNachnameAt[rowIndex];  
	if (columnIndex==2) return namesVornameAt [rowIndex];
	throw new UnsupportedOperationException("INVALID columnIndex "+columnIndex);
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
	// Column 0 and columns from 3 on are ignored without any event.
	if (columnIndex<=0) return;
	if (columnIndex>=3) return;
	
	// aValue must be a String, or the cast throws; the setter trims it and fires.
	if (columnIndex==1) namesSetNachnameAtRow((String) aValue, rowIndex);
	if (columnIndex==2) namesSetVornameAtRow ((String) aValue, rowIndex);
	
	// The setters above have already fired a row event and a model event, and these fire one more
	// of each.
	fireRowChanged(rowIndex);
	fireModelChanged();
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  private void fireRowChanged(int rowIndex)
  {
	// The event names a single changed row.
	TableModelEvent tme=new TableModelEvent(this, rowIndex);    
	for (TableModelListener tml:listenersNames)
	  tml.tableChanged(tme);	  
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public void addTableModelListener(TableModelListener l)
  {
	// Kept in a plain list with no duplicate check.
	listenersNames.add(l);  
  }

  //-------------------------------------------------------------------------------------------------------------
  // TableModel-Hooks 
  //-------------------------------------------------------------------------------------------------------------
  
  @Override public void removeTableModelListener(TableModelListener l)
  {
	// LinkedList.remove drops the first matching entry only.
	listenersNames.remove(l);  
  }
  //-------------------------------------------------------------------------------------------------------------
  // Sitzen an diesen beiden Tischen verbotene Nachbarn?
  //-------------------------------------------------------------------------------------------------------------
	
  public boolean getForbiddenNeihbours(int r1, int c1, int r2, int c2)
  {
	// Coordinates outside the grid give false rather than an exception.
	if ((r1<0) || (r1>=MAX_ROWS)) return false;
	if ((r2<0) || (r2>=MAX_ROWS)) return false;
	if ((c1<0) || (c1>=MAX_COLS)) return false;
	if ((c2<0) || (c2>=MAX_COLS)) return false;
    // Verboten:
    int n1=roomPersonenNummerAt[r1][c1];
    int n2=roomPersonenNummerAt[r2][c2];
    return forbiddenPair[n1][n2];
  }
  
  //-------------------------------------------------------------------------------------------------------------
  // Sitzen an diesen beiden Tischen erlaubte Nachbarn?
  //-------------------------------------------------------------------------------------------------------------
	
  public boolean getAllowedNeihbours (int r1, int c1, int r2, int c2)
  {
	// Same range checks as getForbiddenNeihbours.
	if ((r1<0) || (r1>=MAX_ROWS)) return false;
	if ((r2<0) || (r2>=MAX_ROWS)) return false;
	if ((c1<0) || (c1>=MAX_COLS)) return false;
	if ((c2<0) || (c2>=MAX_COLS)) return false;
	// Erlaubt:
    int n1=roomPersonenNummerAt[r1][c1];
    // The lookup uses the allowed matrix, and number 0 never matches.
    int n2=roomPersonenNummerAt[r2][c2];
    return allowedPair[n1][n2];
  }  
  
  //-------------------------------------------------------------------------------------------------------------
  // Liest ladet einen Stream als Datei ein:
  //-------------------------------------------------------------------------------------------------------------
	
  public void readFromFile(File file) throws Exception
  {
	// The file is closed even when reading fails.
	try (FileInputStream fis=new FileInputStream(file))
	{
	  // The ObjectInputStream constructor reads the stream header, so a file not written by
	  // ObjectOutputStream fails here.
	  BufferedInputStream  bis=new BufferedInputStream(fis);
	  ObjectInputStream    ois=new ObjectInputStream(bis);
	  readFromStream(ois);
	  // Closing ois closes the buffer and the file beneath it; the try block also closes fis when
	  // reading throws.
	  ois.close();
	}
  }
	
  private String namesNormalize(String name)
    {
   	 // blöcke an leerzeichen vorne und hinten wegschneiden
   	 name=name.trim();
   	 // Only leading and trailing whitespace is removed; inner blanks stay.
   	 return name;
    }

   //-------------------------------------------------------------------------------------------------------------
   // Letztes mal geöffnet:
   //-------------------------------------------------------------------------------------------------------------

     public void setFileToRemember(File f) throws Exception
     {
   	  // Only the parent folder is kept; a file without a parent stores null.
   	  lastOpenedDirectory=f.getParentFile();
     }

   //-------------------------------------------------------------------------------------------------------------
   // Letztes mal geöffnet:
   //-------------------------------------------------------------------------------------------------------------

    protected File getDirectoryLastOpened()
    {
     // null until setFileToRemember has been given a file that has a parent.
     return lastOpenedDirectory;  
    }
    
  }
