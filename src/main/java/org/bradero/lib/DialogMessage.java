/*
 * A plain holder that pairs a title with message text in two public, mutable fields.
 */
package org.bradero.lib;

class DialogMessage {
    public String title;
    public String message;
}
