package org.xwalk.core;

import java.security.Principal;

/**
 * Stand-in for Crosswalk's client certificate request (not served by a registry).
 */
public interface ClientCertRequest {
    String getHost();

    int getPort();

    String[] getKeyTypes();

    Principal[] getPrincipals();
}
