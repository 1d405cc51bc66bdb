/*
 * Contract for a factory that builds a connection, writer or reader for one application from an
 * options map.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;

import java.util.Map;

/**
 * Implementations are created by class name through reflection, so each needs an accessible
 * no-argument constructor.
 */
public interface IHypAppConnectionFactory
{

	public IHypAppConnection getAppConnection(Map options) throws ODIHAppException;

	public IHypAppWriter getAppWriter(Map options) throws ODIHAppException;

	public IHypAppReader getAppReader(Map options) throws ODIHAppException;

}
