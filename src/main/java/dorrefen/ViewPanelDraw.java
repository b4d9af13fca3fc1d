/*
 * Draws the seating plan held by a Model as a grid of table rectangles with names, person numbers,
 * a header and a rating, both on screen and on paper. Each paint reads all geometry and content
 * fresh from the model, so the panel keeps no layout state of its own and repaints when the model
 * reports a change. Every coordinate passes through relativeInvertX and relativeInvertY, which
 * mirror the whole room unless the model is in student view, so one drawing routine serves both
 * viewpoints. Mouse presses, drags and right-button releases are passed to the model as raw pixel
 * positions. Printing reuses the same routine with isPrintJob set, which leaves out the editing
 * aids.
 */
package dorrefen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

public class ViewPanelDraw extends JPanel implements MouseMotionListener, MouseListener, Printable, ModelChangeListener {

    private final Model model;

    /**
     * fontText is used for the rating line and as the text font after the screen-only section;
     * fontHeader is used only for the header.
     */
    private final Font fontText = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    private final Font fontHeader = new Font(Font.SANS_SERIF, Font.BOLD, 20);

    /**
     * The panel registers itself for its own mouse events and for model changes, so each model
     * update triggers modelChanged and a repaint.
     */
    public ViewPanelDraw(Model m) {
        model = m;
        addMouseMotionListener(this);
        addMouseListener(this);
        model.addModelChangeListener(this);
    }
    
    @Override
    public void modelChanged() {repaint();}

   
    @Override
    public void paint(Graphics g) {
        // super.paint clears the panel first, then the room is drawn over it in screen mode.
        super.paint(g);
        paintRoom(g, false);
    }

    /**
     * When isPrintJob is true, this draws only the header, border, tables and names. On screen it
     * also draws red and green neighbour lines, the rating, the right-drag line, person numbers
     * and crosses on blocked tables.
     */
    private void paintRoom(Graphics g, boolean isPrintJob) {

        
        //Attribute der benötigten Elemente 
        int ROOM_X = model.roomGetDeltaX();
        int ROOM_Y = model.roomGetDeltaY();
        int TABLE_W = model.roomGetTableWidth();
        int TABLE_H = model.roomGetTableHeight();
        int MAX_COLS = model.roomGetColumns();
        int MAX_ROWS = model.roomGetRows();
        // The room size is the grid times one table. For example, 6 columns of 100 px tables and 5
        // rows of 60 px tables give a 600 by 300 room.
        int ROOM_W = MAX_COLS*TABLE_W;
        int ROOM_H = MAX_ROWS*TABLE_H;

        //Header
        g.setColor(Color.BLACK);
        g.setFont(fontHeader);
        // The header is centred in a strip one table high and as wide as the room, starting at the
        // room origin before mirroring.
        relativeStringInRectangle(g, model.getHeader(), ROOM_X, ROOM_Y, ROOM_W, TABLE_H); 
                
        //Rahmen um den gesamten Raum
        if (model.getShowBorder()){
            g.setColor(Color.GRAY);
            relativeRectangle(g, ROOM_X, ROOM_Y, ROOM_W, ROOM_H);
            // The second rectangle, one pixel further out on each side, makes the frame two pixels
            // thick.
            relativeRectangle(g, ROOM_X-1, ROOM_Y-1, ROOM_W+2, ROOM_H+2);
        }

        //Tische
        g.setColor(Color.BLACK);
        for (int x = 0; x < MAX_COLS; x++) {
            for (int y = 0; y < MAX_ROWS; y++) {
                // The model is queried row first, so y is passed before x here.
                int tableCode = model.roomGetTableCodeAt(y, x);                
                relativeTable(g, isPrintJob, tableCode, ROOM_X + TABLE_W*x, ROOM_Y + TABLE_H*y, TABLE_W, TABLE_H);
            }
        }
        
        
        // Everything in this branch helps with editing and is left off printed pages.
        if (isPrintJob) {} else {
            
            //Rote Linien
            int stroke = 2;
            g.setColor(Color.RED);
            // For each table, a line is drawn from its centre to the centre of each neighbour that
            // the model flags as forbidden. Only six of the eight offsets are queried: the four
            // diagonals, up and left. A pair of side-by-side or stacked tables is therefore found
            // only from the right or lower table's query.
            for(int r=0; r<MAX_ROWS; r++) {
                for(int c=0; c<MAX_COLS; c++) {
                    
                    int x1 = ROOM_X +TABLE_W/2+TABLE_W*c;
                    int y1 = ROOM_Y +TABLE_H/2+TABLE_H*r;
                    
                    if(model.getForbiddenNeihbours(r,c, r-1,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    if(model.getForbiddenNeihbours(r,c, r+1,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r+1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    if(model.getForbiddenNeihbours(r,c, r-1,c+1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c+1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    if(model.getForbiddenNeihbours(r,c, r+1,c+1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c+1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r+1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getForbiddenNeihbours(r,c, r-1,c)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*c;
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getForbiddenNeihbours(r,c, r,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                }
            }
            
            //Grüne Linien
            g.setColor(Color.GREEN);
            // This uses the same centre-to-centre scheme and the same six offsets as the red loop,
            // but for pairs the model flags as allowed. The stroke width stays 2 from the red
            // lines.
            for(int r=0; r<MAX_ROWS; r++) {
                for(int c=0; c<MAX_COLS; c++) {
                    
                    int x1 = ROOM_X +TABLE_W/2+TABLE_W*c;
                    int y1 = ROOM_Y +TABLE_H/2+TABLE_H*r;
                    
                    if(model.getAllowedNeihbours(r,c, r-1,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getAllowedNeihbours(r,c, r+1,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r+1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getAllowedNeihbours(r,c, r-1,c+1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c+1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getAllowedNeihbours(r,c, r+1,c+1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c+1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r+1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getAllowedNeihbours(r,c, r-1,c)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*c;
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r-1);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                    if(model.getAllowedNeihbours(r,c, r,c-1)) {
                        int x2 = ROOM_X +TABLE_W/2+TABLE_W*(c-1);
                        int y2 = ROOM_Y +TABLE_H/2+TABLE_H*(r);
                        relativeLine(g, x1, y1, x2, y2, stroke);
                    }
                    
                }
            }
            
            //Bewertung
            g.setFont(fontText);
            g.setColor(Color.BLACK);
            // The rating sits 5 px above the room's top edge and is drawn without mirroring, so it
            // stays in place in both views.
            g.drawString("Sitzplanbewertung = "+model.roomGetBewertung(), ROOM_X, ROOM_Y-5);
            
            //Linie beim Ziehen mit der rechten Maustaste
            if (model.roomGetMouseStartRightClickX() >= 0) {
                g.setColor(Color.BLUE);
                int x1 = model.roomGetMouseStartRightClickX();
                int y1 = model.roomGetMouseStartRightClickY();
                int x2 = model.roomGetMouseCurrentX();
                int y2 = model.roomGetMouseCurrentY();
                g.drawLine(x1, y1, x2, y2);
            }
        }
        
        // The colour and font are reset here because the screen-only section may have left them as
        // blue or green and fontText.
        g.setFont(fontText);
        g.setColor(Color.BLACK);
        
        //Namen und Nummern
        for (int row = 0; row < MAX_ROWS; row++) {
            for (int col = 0; col < MAX_COLS; col++) {
                String vorname = model.roomGetTableVornameAt(row, col);
                String nachname = model.roomGetTableNachnameAt(row, col);
                int personenID = model.roomGetTablePersonenNummerAt(row, col);
                // The name font is set again for every cell because drawing a number switches the
                // font to FONT_NUMBER.
                g.setFont(Static.FONT_NAME);
                relativeNameInRectangle(g, vorname, nachname, ROOM_X + TABLE_W*col, ROOM_Y + TABLE_H*row, TABLE_W, TABLE_H);
                
                // && binds tighter than ||, so a cell is skipped when both names are empty or
                // whenever printing.
                if(vorname.isEmpty() && nachname.isEmpty() || isPrintJob) {
                    //Nicht einzeichnen, da leer oder druck
                } else { //Person darstellen
                    g.setColor(Color.BLUE);
                    g.setFont(Static.FONT_NUMBER);
                    relativeNumberInRectangle(g, personenID, ROOM_X + TABLE_W*col, ROOM_Y + TABLE_H*row, TABLE_W, TABLE_H);
                    g.setColor(Color.BLACK);
                }
            }
        }
        
    }

    
    /**
     * This mirrors x about the room's centre: x becomes 2·deltaX + columns·tableWidth − x. For
     * example, with deltaX 10 and a 600 px room, x 10 becomes 610 and x 110 becomes 510.
     */
    private int relativeInvertX(int x) {
        if(model.getViewSchueler()) {/*keine Invertierung, wenn Schüler-View*/
        } else {
            x = x - model.roomGetDeltaX();  //Negiere relative X-Verschiebung
            x = model.roomGetColumns()*model.roomGetTableWidth() - x; //invertiere Ort
            x = x + model.roomGetDeltaX(); //De-Negiere relative X-Verschiebung
        }
        return x;
    }
    
    private int relativeInvertY(int y) {
        if(model.getViewSchueler()) {/*keine Invertierung, wenn Schüler-View*/
        } else {
            y = y - model.roomGetDeltaY();  //Negiere relative Y-Verschiebung
            y = model.roomGetRows()*model.roomGetTableHeight() - y; //invertiere Ort
            y = y + model.roomGetDeltaY(); //De-Negiere relative Y-Verschiebung
        }
        return y;
    }

            
    private void relativeNumberInRectangle(Graphics g, int personenID, int x, int y, int w, int h) {        
        int x1 = x;
        int y1 = y;
        int x2 = x+w;
        int y2 = y+h;
        // Mirroring swaps the rectangle's corners, so the minimum of both transformed corners
        // gives the new upper-left. A table at x 10 with w 100 maps to corners 610 and 510, so
        // drawing starts at 510.
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        x = Math.min(x1, x2);
        y = Math.min(y1, y2);
        drawUpperLeftString(g, "" + personenID, x, y, w, h);
    }
    
    private void relativeNameInRectangle(Graphics g, String vorname, String nachname, int x, int y, int w, int h) {
        int x1 = x;
        int y1 = y;
        int x2 = x+w;
        int y2 = y+h;
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        x = Math.min(x1, x2);
        y = Math.min(y1, y2);
        
        // Any print state other than these four draws no name at all.
        if(model.getPrintState() == Model.PRINT_VORNAME) {
            drawCenteredString(g, vorname, x, y, w, h);
        } else if(model.getPrintState() == Model.PRINT_NACHNAME) {
            drawCenteredString(g, nachname, x, y, w, h);
        } else if(model.getPrintState() == Model.PRINT_VORNAME_NACHNAME) {
            // In the two-line modes, the first name is centred in the middle third of the cell and
            // the second in the bottom third. For h 60 these are the bands y+20..40 and y+40..60.
            drawCenteredString(g, vorname, x, y+h*1/3, w, h/3);
            drawCenteredString(g, nachname, x, y+h*2/3, w, h/3);
        } else if(model.getPrintState() == Model.PRINT_NACHNAME_VORNAME) {
            drawCenteredString(g, nachname, x, y+h*1/3, w, h/3);
            drawCenteredString(g, vorname, x, y+h*2/3, w, h/3);
        }
    }
    
    /**
     * This applies the same corner-mirroring and minimum step as the other relative helpers, then
     * centres the text in the resulting box.
     */
    private void relativeStringInRectangle(Graphics g, String s, int x1, int y1, int w, int h) {
        int x2 = x1+w;
        int y2 = y1+h;
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        int xMin = Math.min(x1, x2);
        int yMin = Math.min(y1, y2);
        drawCenteredString(g, s, xMin, yMin, w, h);
    }
    
    private void relativeRectangle(Graphics g, int x1, int y1, int w, int h) {
        int x2 = x1+w;
        int y2 = y1+h;
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        int xMin = Math.min(x1, x2);
        int yMin = Math.min(y1, y2);
        g.drawRect(xMin, yMin, w, h);
    }

    
    /**
     * This mirrors the rectangle the same way as relativeRectangle but fills it instead of
     * outlining it.
     */
    private void relativeFillRect(Graphics g, int x1, int y1, int w, int h) {
        int x2 = x1+w;
        int y2 = y1+h;
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        int xMin = Math.min(x1, x2);
        int yMin = Math.min(y1, y2);
        g.fillRect(xMin, yMin, w, h);
    }

    /**
     * This mirrors the box the same way as relativeRectangle and fills the oval inscribed in it.
     */
    private void relativeFillOval(Graphics g, int x1, int y1, int w, int h) {
        int x2 = x1+w;
        int y2 = y1+h;
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        int xMin = Math.min(x1, x2);
        int yMin = Math.min(y1, y2);
        g.fillOval(xMin, yMin, w, h);
    }
    
    /**
     * A line needs no minimum step, because both endpoints are mirrored independently. The stroke
     * stays set on g and affects all later drawing with the same Graphics.
     */
    private void relativeLine(Graphics g, int x1, int y1, int x2, int y2, int stroke) {
        x1 = relativeInvertX(x1);
        y1 = relativeInvertY(y1);
        x2 = relativeInvertX(x2);
        y2 = relativeInvertY(y2);
        ((Graphics2D) g).setStroke(new BasicStroke(stroke));
        g.drawLine(x1, y1, x2, y2);
    }
    
    private void relativeTable(Graphics g, boolean print, int tableCode, int x, int y, int w, int h) {
        // TABLE_NO draws nothing. Any other code draws the rectangle, and TABLE_BLOCKED also gets a
        // cross, on screen only.
        if (tableCode == Model.TABLE_NO) {return;} //Kein Tisch
        relativeRectangle(g, x,y,w,h);
        // The second outline, shifted one pixel up and left, thickens the top and left edges.
        if(model.roomGetTableThickerActivated()) {
            relativeRectangle(g, x-1,y-1,w,h);
        }
        if(!print && tableCode == Model.TABLE_BLOCKED) {
            relativeLine(g, x,y,x+w,y+h,1);
            relativeLine(g, x,y+h,x+w,y,1);
        }
    }

    /**
     * dx centres the text horizontally, and dy places the baseline so that the ascent-plus-descent
     * block is centred vertically. For w 100, text width 40, h 60, ascent 10 and descent 3: dx =
     * 30 and dy = 10 + 47/2 = 33.
     */
    public void drawCenteredString(Graphics g, String s, int x, int y, int w, int h) {
        FontMetrics fm = g.getFontMetrics();
        int dx = (w - fm.stringWidth(s)) / 2;
        int dy = fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2;
        g.drawString(s, x + dx, y + dy);
    }
    
    /**
     * The text starts 1 px right of x, with its baseline one ascent below y, so the glyph tops
     * touch the box's upper edge.
     */
    public void drawUpperLeftString(Graphics g, String s, int x, int y, int w, int h) {
        FontMetrics fm = g.getFontMetrics();
        int dx = 1;
        int dy = fm.getAscent()+(0);
        g.drawString(s, x + dx, y + dy);
    }
   
    
    @Override
    public void mouseDragged(MouseEvent e) {
        // Only the model is updated here; a repaint during the drag depends on the model reporting
        // the change.
        model.roomSetMouseCurrent(e.getX(), e.getY());
    }

    @Override
    public void mouseMoved(MouseEvent e) {repaint();}

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        e.getPoint();
        // The start positions of left and right presses are sent to the model separately as raw
        // panel pixels, not mirrored.
        if (e.getButton() == MouseEvent.BUTTON1) { //Linksklick
            model.roomSetMouseStartLeftClick(e.getX(), e.getY());
        }
        if (e.getButton() == MouseEvent.BUTTON3) { //Rechtsklick
            model.roomSetMouseStartRightClick(e.getX(), e.getY());
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        // Only a right-button release is passed on; it ends the drag whose line is drawn in
        // paintRoom.
        if (e.getButton() == MouseEvent.BUTTON3) { //Rechtsklick
            model.roomSetMouseReleasedRight(e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // pageIndex is zero-based, and the plan always fits on one page, so every index from 1 up
        // reports NO_SUCH_PAGE.
        if (pageIndex >= 1) {
          /* We have only one page, and 'page' is zero-based */
          return NO_SUCH_PAGE;
        }
        paintRoom(graphics, true);
        return PAGE_EXISTS;
    }
    
}
