package com.brinera.cp.server;

import java.util.Locale;

/**
 * The client session a task runs for: the user's name and the locale of the client.
 */
public class ClientSession
{
    private final String name;
    private final Locale clientLocale;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public ClientSession(String name, Locale clientLocale)
    {
        this.name = name;
        this.clientLocale = clientLocale;
    }

    public String getName()
    {
        return name;
    }

    public Locale getClientLocale()
    {
        return clientLocale;
    }
}
