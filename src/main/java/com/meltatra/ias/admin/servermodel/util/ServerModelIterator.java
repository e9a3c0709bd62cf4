package com.meltatra.ias.admin.servermodel.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Iterator over the beans of a server model listing.
 */
public class ServerModelIterator implements Iterator {

    private Iterator beans;

    public ServerModelIterator(Collection beans) {
        // Only the collection's iterator is kept, so a later change to the collection follows that
        // collection's iterator rules. remove is Iterator's default, which throws
        // UnsupportedOperationException.
        this.beans = beans.iterator();
    }

    public boolean hasNext() {
        return beans.hasNext();
    }

    public Object next() {
        return beans.next();
    }
}
