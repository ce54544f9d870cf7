/*
 * Paints one cell of the set-editor table, drawing the row's pattern parts as text with wildcard
 * asterisks and separators in colors chosen per row. One component serves every cell:
 * getTableCellRendererComponent records the row object, column and colors, and paint then draws
 * from that state. Mode 0 maps columns 0 to 4 to qualified, slashed, dotted, type and URL-pattern
 * text; any other mode puts an option name in column 0 and shifts the three name columns right by
 * one. The static fontMetrics is refreshed on each draw and read by
 * AbstractSetEditorDialog.hasChanges to size columns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NameCellRenderer extends JComponent implements TableCellRenderer {
   /**
    * Only zero versus non-zero matters, since paint tests mode == 0.
    */
   private final int mode;
   /**
    * Indexed by FilterRule.option in drawIndexedName, so it must cover every option value a row
    * can carry.
    */
   private final IntKey[] names;
   /**
    * The row being painted. It is set per cell, so paint relies on getTableCellRendererComponent
    * having run first.
    */
   public ClassNamePattern current;
   public int column;
   private Dimension preferredSize;
   public Color textColor;
   public Color background;
   private static final Color defaultColor = MainWindow2.pagesColor;
   private static final Color whiteColor = Color.WHITE;
   /**
    * Color for wildcard asterisks; it switches to white on selected rows so they show against the
    * selection background.
    */
   public Color asteriskColor = defaultColor;
   private static final Color fieldColor = MainWindow2.headersColor;
   private static final Color blackColor = Color.BLACK;
   private static final Color blueColor = Color.BLUE;
   private static final Color highlightColor = defaultColor;
   private static final Color redColor = Color.RED;
   protected static final Font labelFont = new Font("Verdana", 0, 12);
   /**
    * Static and mutable: the constructor and every draw method overwrite it, and hasChanges reads
    * it for column widths, so it holds the metrics of the last font used.
    */
   public static FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);

   public NameCellRenderer(int mode, IntKey[] names) {
      this.mode = mode;
      this.names = names;
      fontMetrics = this.getToolkit().getFontMetrics(labelFont);
   }

   @Override
   public Dimension getMaximumSize() {
      return this.getPreferredSize();
   }

   @Override
   public Dimension getMinimumSize() {
      return this.getPreferredSize();
   }

   /**
    * Created once, on first request, at 500 by 16, and also returned by the minimum and maximum
    * size getters.
    */
   @Override
   public Dimension getPreferredSize() {
      if (this.preferredSize == null) {
         this.preferredSize = new Dimension(500, 16);
      }

      return this.preferredSize;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Requires a ListTableModel whose rows are ClassNamePattern objects. The row object is used
      // rather than the cell value, so each column can draw a different part of it.
      this.current = (ClassNamePattern)((ListTableModel)table.getModel()).getRow(row);
      // Rows with matchAll set, as hasChanges leaves on rows that removeRedundant drops, draw in
      // blue.
      this.textColor = this.current.matchAll ? blueColor : blackColor;
      if (isSelected) {
         this.asteriskColor = whiteColor;
         this.background = table.getSelectionBackground();
      } else {
         this.asteriskColor = defaultColor;
         // Unselected rows alternate: even rows use the table background and odd rows the shared
         // alternate color, so row 3 gets the alternate.
         this.background = row % 2 == 0 ? table.getBackground() : TextCellRenderer.alternateBackground;
      }

      this.column = column;
      return this;
   }

   @Override
   public void paint(Graphics graphics) {
      // The fill covers the whole cell first, since this one component is reused for every cell
      // and the draw calls below paint only glyphs.
      graphics.setColor(this.background);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setFont(labelFont);
      if (this.mode == 0) {
         switch(this.column) {
            case 0:
               this.drawQualifiedName(graphics);
               return;
            case 1:
               this.drawSlashedName(graphics);
               return;
            case 2:
               this.drawDottedName(graphics);
               return;
            case 3: {
               fontMetrics = graphics.getFontMetrics();
               int ascent = fontMetrics.getAscent();
               graphics.setColor(blackColor);
               // Columns 3 and 4 in mode 0 need the row to be a UrlRule2, and its type must index
               // SessionFilterPanel.sessionOptions.
               graphics.drawString(SessionFilterPanel.sessionOptions[((UrlRule2)this.current).type].toString(), 0, ascent);
               return;
            }
            case 4: {
               UrlRule2 rule = (UrlRule2)this.current;
               String pattern = rule.pattern;
               fontMetrics = graphics.getFontMetrics();
               int ascent = fontMetrics.getAscent();
               int x = 0;
               // Types 0, 1, 2, 3 and 6 frame the pattern with the delimiters string before it and
               // the single delimiter char after it, both in fieldColor; other types draw the
               // pattern alone. For delimiters "[", delimiter ']', pattern "ab" and matchMode 2,
               // the cell reads [*ab].
               switch(rule.type) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 6:
                     graphics.setColor(fieldColor);
                     graphics.drawString(rule.delimiters, 0, ascent);
                     x = fontMetrics.stringWidth(rule.delimiters);
                     break;
                  default:
                     break;
               }

               // A null pattern shows as a lone asterisk, and matchMode is ignored.
               if (pattern == null) {
                  graphics.setColor(this.asteriskColor);
                  graphics.drawString("*", x, ascent);
                  x += fontMetrics.stringWidth("*");
               } else {
                  // bit 2 marks a leading wildcard, bit 4 a trailing one
                  if ((rule.matchMode & 2) > 0) {
                     graphics.setColor(this.asteriskColor);
                     graphics.drawString("*", x, ascent);
                     x += fontMetrics.stringWidth("*");
                  }

                  graphics.setColor(this.textColor);
                  graphics.drawString(pattern, x, ascent);
                  x += fontMetrics.stringWidth(pattern);
                  if ((rule.matchMode & 4) > 0) {
                     graphics.setColor(this.asteriskColor);
                     graphics.drawString("*", x, ascent);
                     x += fontMetrics.stringWidth("*");
                  }
               }

               switch(rule.type) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 6:
                     graphics.setColor(fieldColor);
                     graphics.drawString(Character.toString(rule.delimiter), x, ascent);
                     return;
                  default:
                     return;
               }
            }
            // Columns past 4 get only the background.
            default:
               break;
         }
      } else {
         switch(this.column) {
            case 0:
               this.drawIndexedName(graphics, false);
               return;
            case 1:
               this.drawQualifiedName(graphics);
               return;
            case 2:
               this.drawSlashedName(graphics);
               return;
            case 3:
               this.drawDottedName(graphics);
               return;
            // Columns past 3 get only the background.
            default:
         }
      }
   }

   /**
    * Draws names[option] at the left edge. With highlight set, option 1 uses highlightColor,
    * option 2 red and other options black; paint passes false, so there the text is always black.
    */
   protected final void drawIndexedName(Graphics graphics, boolean highlight) {
      fontMetrics = graphics.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      int option = ((FilterRule)this.current).option;
      if (highlight) {
         switch(option) {
            case 1:
               graphics.setColor(highlightColor);
               break;
            case 2:
               graphics.setColor(redColor);
               break;
            default:
               graphics.setColor(blackColor);
         }
      } else {
         graphics.setColor(blackColor);
      }

      graphics.drawString(this.names[option].toString(), 0, ascent);
   }

   /**
    * Draws the package, outer and simple names joined by dots; a null part shows as an asterisk,
    * and a set part is wrapped with asterisks according to its mode bits 2 and 4. A simpleMode of
    * -1 drops the package and simple parts and their dots, leaving only the outer part. For
    * example, package null, outer null and simple "bar" with simpleMode 0 give *.*.bar, while
    * simpleMode -1 with outer "O" and outerMode 0 gives just O.
    */
   protected final void drawQualifiedName(Graphics graphics) {
      fontMetrics = graphics.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      // x is the pen position: each piece that another may follow advances it by its measured
      // width, so the next piece starts right after.
      int x = 0;
      if (this.current.simpleMode != -1) {
         if (this.current.packageName != null) {
            if ((this.current.packageMode & 2) > 0) {
               graphics.setColor(this.asteriskColor);
               graphics.drawString("*", 0, ascent);
               x = fontMetrics.stringWidth("*");
            }

            graphics.setColor(this.textColor);
            graphics.drawString(this.current.packageName, x, ascent);
            x += fontMetrics.stringWidth(this.current.packageName);
            if ((this.current.packageMode & 4) > 0) {
               graphics.setColor(this.asteriskColor);
               graphics.drawString("*", x, ascent);
               x += fontMetrics.stringWidth("*");
            }
         } else {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", 0, ascent);
            x = fontMetrics.stringWidth("*");
         }

         graphics.setColor(this.textColor);
         graphics.drawString(".", x, ascent);
         x += fontMetrics.stringWidth(".");
      }

      if (this.current.outerName == null) {
         graphics.setColor(this.asteriskColor);
         graphics.drawString("*", x, ascent);
         x += fontMetrics.stringWidth("*");
      } else {
         if ((this.current.outerMode & 2) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
         }

         graphics.setColor(this.textColor);
         graphics.drawString(this.current.outerName, x, ascent);
         x += fontMetrics.stringWidth(this.current.outerName);
         if ((this.current.outerMode & 4) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
         }
      }

      if (this.current.simpleMode != -1) {
         graphics.setColor(this.textColor);
         graphics.drawString(".", x, ascent);
         x += fontMetrics.stringWidth(".");
         if (this.current.simpleName == null) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
         } else {
            if ((this.current.simpleMode & 2) > 0) {
               graphics.setColor(this.asteriskColor);
               graphics.drawString("*", x, ascent);
               x += fontMetrics.stringWidth("*");
            }

            graphics.setColor(this.textColor);
            graphics.drawString(this.current.simpleName, x, ascent);
            x += fontMetrics.stringWidth(this.current.simpleName);
            if ((this.current.simpleMode & 4) > 0) {
               graphics.setColor(this.asteriskColor);
               graphics.drawString("*", x, ascent);
            }
         }
      }
   }

   protected final void drawSlashedName(Graphics graphics) {
      fontMetrics = graphics.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      int x = 0;
      if (this.current.pathName == null) {
         // This is an equality test, not a bit test, so a pathMode of 3 or 5 with a null name
         // still draws a single slash.
         if (this.current.pathMode == 1) {
            graphics.setColor(this.textColor);
            graphics.drawString("/", 0, ascent);
            x = fontMetrics.stringWidth("/");
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
            graphics.setColor(this.textColor);
            graphics.drawString("/", x, ascent);
         } else {
            graphics.setColor(this.textColor);
            graphics.drawString("/", 0, ascent);
         }
      } else {
         if ((this.current.pathMode & 2) > 0) {
            graphics.setColor(this.textColor);
            graphics.drawString("/", 0, ascent);
            x = fontMetrics.stringWidth("/");
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
         }

         graphics.setColor(this.textColor);
         graphics.drawString(this.current.pathName, x, ascent);
         x += fontMetrics.stringWidth(this.current.pathName);
         if ((this.current.pathMode & 4) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
            graphics.setColor(this.textColor);
            graphics.drawString("/", x, ascent);
         }
      }
   }

   /**
    * Draws the field and descriptor names joined by a dot, with null parts as asterisks and set
    * parts wrapped according to bits 2 and 4; a null field with descriptor "x" and descriptorMode
    * 4 gives *.x*.
    */
   private void drawDottedName(Graphics graphics) {
      fontMetrics = graphics.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      int x = 0;
      if (this.current.fieldName == null) {
         graphics.setColor(this.asteriskColor);
         graphics.drawString("*", 0, ascent);
         x = fontMetrics.stringWidth("*");
      } else {
         if ((this.current.fieldMode & 2) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", 0, ascent);
            x = fontMetrics.stringWidth("*");
         }

         graphics.setColor(this.textColor);
         graphics.drawString(this.current.fieldName, x, ascent);
         x += fontMetrics.stringWidth(this.current.fieldName);
         if ((this.current.fieldMode & 4) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
         }
      }

      // The dot is always drawn in the text color, even when both parts are null, which gives *.*.
      graphics.setColor(this.textColor);
      graphics.drawString(".", x, ascent);
      x += fontMetrics.stringWidth(".");
      if (this.current.descriptorName == null) {
         graphics.setColor(this.asteriskColor);
         graphics.drawString("*", x, ascent);
      } else {
         if ((this.current.descriptorMode & 2) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
            x += fontMetrics.stringWidth("*");
         }

         graphics.setColor(this.textColor);
         graphics.drawString(this.current.descriptorName, x, ascent);
         x += fontMetrics.stringWidth(this.current.descriptorName);
         if ((this.current.descriptorMode & 4) > 0) {
            graphics.setColor(this.asteriskColor);
            graphics.drawString("*", x, ascent);
         }
      }
   }
}
