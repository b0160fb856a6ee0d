// Stand-in for com.brandongogetap:stickyheaders: marks the adapter items that are section headers.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
