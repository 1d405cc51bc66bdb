/*
 * Runs a subclass's filter logic at most once per HTTP request by marking the request with an
 * attribute named after the filter, so later passes of the same request through this filter go
 * straight down the chain. init must run first, because the attribute name comes from the stored
 * FilterConfig.
 */
package com.torrorix.framework.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SnpsOncePerRequestFilter implements Filter
{
	public static final String ALREADY_FILTERED_SUFFIX = ".FILTERED";
	private FilterConfig mFilterConfig;

	public final void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pFilterChain) throws ServletException, IOException
	{
		if ((!(pRequest instanceof HttpServletRequest)) || (!(pResponse instanceof HttpServletResponse)))
		{
			throw new ServletException("SnpsOncePerRequestFilter just supports HTTP requests");
		}

		HttpServletRequest httpRequest = (HttpServletRequest) pRequest;
		HttpServletResponse httpResponse = (HttpServletResponse) pResponse;

		String alreadyFilteredAttributeName = getAlreadyFilteredAttributeName();
		// The mark is set before doFilterInternal and never removed, so it lasts for the whole
		// request, and in this branch the subclass must pass the request down the chain itself.
		if ((pRequest.getAttribute(alreadyFilteredAttributeName) != null) || (shouldNotFilter(httpRequest)))
		{
			pFilterChain.doFilter(pRequest, pResponse);
		}
		else
		{
			// Do invoke this filter...
			// Set attribute and forward request within filter chain.
			pRequest.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
			doFilterInternal(httpRequest, httpResponse, pFilterChain);
		}
	}

	protected String getAlreadyFilteredAttributeName()
	{
		// A filter named "auth" gives "auth.FILTERED", so two filters configured with the same
		// name share one mark.
		return getFilterName() + ALREADY_FILTERED_SUFFIX;
	}

	protected String getFilterName()
	{
		// Throws NullPointerException if called before init.
		return mFilterConfig.getFilterName();
	}

	protected boolean shouldNotFilter(HttpServletRequest pRequest) throws ServletException
	{
		return false;
	}

	protected abstract void doFilterInternal(HttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pFilterChain) throws ServletException, IOException;

	public void destroy()
	{
	}

	public void init(FilterConfig pFilterConfig) throws ServletException
	{
		mFilterConfig = pFilterConfig;
	}
}
