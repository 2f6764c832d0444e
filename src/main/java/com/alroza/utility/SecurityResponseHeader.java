/*
 * Builds the fixed set of HTTP response headers that turn off caching, framing, content sniffing
 * and several browser features, and limit where content may load from; each value is a constant
 * and getHeaders gathers all of them into a map.
 */
package com.alroza.utility;

import java.util.HashMap;
import java.util.Map;

public class SecurityResponseHeader {

	// Define header constants

    public static final String CACHE_CONTROL_KEY = "Cache-Control";
    public static final String CACHE_CONTROL_VALUE = "no-cache, no-store, max-age=0, must-revalidate";
    public static final String PRAGMA_KEY = "Pragma";
    public static final String PRAGMA_VALUE = "no-cache";
    public static final String EXPIRES_KEY = "Expires";
    public static final String EXPIRES_VALUE = "0";
    public static final String X_XSS_PROTECTION_KEY = "X-XSS-Protection";
    public static final String X_XSS_PROTECTION_VALUE = "1; mode=block";
    public static final String X_FRAME_OPTIONS_KEY = "X-Frame-Options";
    public static final String X_FRAME_OPTIONS_VALUE = "DENY";
    public static final String CONTENT_SECURITY_POLICY_KEY = "Content-Security-Policy";
    /**
     * Resources may load only from the same origin, with inline styles allowed and data: URIs
     * allowed for fonts and images; frame-ancestors 'none' blocks all framing, and form-action
     * 'none' blocks every form submission target.
     */
    public static final String CONTENT_SECURITY_POLICY_VALUE = "default-src 'self'; style-src 'self' 'unsafe-inline'; font-src 'self' data:; img-src 'self' data:; frame-ancestors 'none'; form-action 'none';";
    public static final String X_CONTENT_TYPE_OPTIONS_KEY = "X-Content-Type-Options";
    public static final String X_CONTENT_TYPE_OPTIONS_VALUE = "nosniff";
    public static final String PERMISSIONS_POLICY_KEY = "Permissions-Policy";
    /**
     * An empty allow list () turns the feature off for the page and for every embedded frame.
     */
    public static final String PERMISSIONS_POLICY_VALUE = "camera=(), display-capture=(), fullscreen=(), geolocation=(), microphone=()";
    public static final String REFERRER_POLICY_KEY = "Referrer-Policy";
    public static final String REFERRER_POLICY_VALUE = "strict-origin-when-cross-origin";
	
    // Returns a new map holding all security response headers.
	public static Map<String, String> getHeaders() {
		// The map is built afresh on each call, so a caller may add or remove entries without
		// changing what later callers get; the nine keys are distinct, so no put overwrites
		// another.
		Map<String, String> headersMap = new HashMap<String, String>();
		headersMap.put(SecurityResponseHeader.CACHE_CONTROL_KEY, SecurityResponseHeader.CACHE_CONTROL_VALUE);
		headersMap.put(SecurityResponseHeader.PRAGMA_KEY, SecurityResponseHeader.PRAGMA_VALUE);
		headersMap.put(SecurityResponseHeader.EXPIRES_KEY, SecurityResponseHeader.EXPIRES_VALUE);
		headersMap.put(SecurityResponseHeader.X_XSS_PROTECTION_KEY, SecurityResponseHeader.X_XSS_PROTECTION_VALUE);
		headersMap.put(SecurityResponseHeader.X_FRAME_OPTIONS_KEY, SecurityResponseHeader.X_FRAME_OPTIONS_VALUE);
		headersMap.put(SecurityResponseHeader.CONTENT_SECURITY_POLICY_KEY, SecurityResponseHeader.CONTENT_SECURITY_POLICY_VALUE);
		headersMap.put(SecurityResponseHeader.X_CONTENT_TYPE_OPTIONS_KEY, SecurityResponseHeader.X_CONTENT_TYPE_OPTIONS_VALUE);
		headersMap.put(SecurityResponseHeader.PERMISSIONS_POLICY_KEY, SecurityResponseHeader.PERMISSIONS_POLICY_VALUE);
		headersMap.put(SecurityResponseHeader.REFERRER_POLICY_KEY, SecurityResponseHeader.REFERRER_POLICY_VALUE);
		return headersMap;
	}
	
}
