/*
 * Paints a 20-by-20 badge whose background image is chosen from the size reported by the shared
 * transfer mode. The current site's limit is drawn on top as a number. An accessible context
 * exposes the badge's description.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.Icon;

final class BadgeIcon implements javax.accessibility.Accessible, Icon {
   private final Image imageEmpty;
   private final Image imageSmall;
   private final Image imageMedium;
   private final Image imageLarge;
   
   private final Font font = new Font("Arial", Font.PLAIN, 9);
   
   private final BadgeAccessibleContext accessibleContext = new BadgeAccessibleContext(this);
   
   /**
    * Shared with the accessible context, which reads and replaces it.
    */
   String description = Messages.getString(1017);
   
   BadgeIcon() {
   	imageEmpty = ImageResources.getIcon(40).getImage();
   	imageSmall = ImageResources.getIcon(41).getImage();
   	imageMedium = ImageResources.getIcon(42).getImage();
   	imageLarge = ImageResources. getIcon(43).getImage();
	}
		
   public final javax.accessibility.AccessibleContext getAccessibleContext() {
   	return accessibleContext;
	}
   
	public final int getIconHeight() {
   	return 20;
   }

   public final int getIconWidth() {
   	return 20;
   }

   private static final TransferMode tier = TransferMode.INSTANCE;
   
   public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {
   	final int count = tier.size();
   	// A count of 0 gives the empty image, any other count below 11 the small one, 11 to 100 the
   	// medium one and larger counts the large one. For example, 37 selects the medium image.
   	final Image img = (count == 0) 
			? imageEmpty
			: (count < 11)
			 ? imageSmall
			 : (count < 101)
			  ? imageMedium
			  : imageLarge;
   	
   	g.drawImage(img, x, y, c);

   	g.setFont(font);
   	g.setColor(Color.BLACK);
   	
   	final int currCount = AppConfig.INSTANCE.currentSite.limit;
       
   	// Single-digit limits start at x+15 instead of x+11, so the narrower text moves right. The
   	// baseline is one pixel above the icon's bottom edge.
   	g.drawString(Integer.toString(currCount), x + (currCount < 10 ? 15 : 11), y + 19);
   }

}
