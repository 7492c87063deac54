package net.sourceforge.velrevik;

/**
 * The licence of a copyright: its name and text, whose lines are separated by '\n'.
 */
public interface CopyrightLicense {

   String getName();

   String getText();
}
