/* Stand-in for the IM SDK (io.rong.imlib): the content of a message; kept Serializable so a Message can be parcelled. */
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
    private boolean destruct;

    /**
     * Whether the message burns after reading.
     */
    public boolean isDestruct() {
        return destruct;
    }
}
