/*
 * Loads images from the platform bundle's icons folder, creating a new Image on each call.
 * getLocaleSpecificImage reads straight from icons/ only when the messages bundle locale is en_US;
 * for any other locale it uses the subfolder named by Messages.getResourcePath().
 */
package be.wellalix.ibs6.ort.platform;

import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.platform.activator.PlatformActivator;

import org.eclipse.swt.graphics.Image;

public class Images {
    public static Image getImage(String name) {
        return PlatformActivator.getImageDescriptor(
                "icons/" + name).createImage();
    }

    public static Image getLocaleSpecificImage(String name) {
        String localePath = "icons/";
        String currentLocale = Messages.getMessagesBundle().getLocale().toString();
        if (!currentLocale.equals("en_US")) {
            localePath = "icons/" + Messages.getResourcePath() + "/";
        }
        return PlatformActivator.getImageDescriptor(
                localePath + name).createImage();
    }
}
