// Stand-in for the Titanium (Appcelerator) Kroll runtime: what a proxy's createProxy gives back.
package org.appcelerator.kroll;

public interface KrollProxySupport {
}
