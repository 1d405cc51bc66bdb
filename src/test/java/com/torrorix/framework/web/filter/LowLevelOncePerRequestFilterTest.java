/*
 * Checks that a filter built on SnpsOncePerRequestFilter does its own work once per request, even
 * when the chain passes the same filter twice, and that it refuses a request that is not HTTP. The
 * requests, responses and filter configs are dynamic proxies. A map backs their attributes, and
 * any call they do not handle throws. A hand-made chain calls the given filters in turn.
 * RecordingFilter appends its filter name to the shared mWork list and passes the request on, so
 * the list shows which passes really did work.
 */
package com.torrorix.framework.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * A filter met twice on the chain of one request does its work once.
 */
class LowLevelOncePerRequestFilterTest
{
	/**
	 * Every RecordingFilter of this test instance appends here. JUnit creates a new test instance
	 * for each test method by default, so each test starts with an empty list.
	 */
	private final List<String> mWork = new ArrayList<String>();

	/** Records its work, then passes the request on. */
	private class RecordingFilter extends SnpsOncePerRequestFilter
	{
		@Override
		protected void doFilterInternal(HttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pFilterChain)
				throws ServletException, IOException
		{
			// The name comes from the FilterConfig proxy handed to init, so each instance records
			// the name it was given there.
			mWork.add(getFilterName());
			// Passing on is what lets the chain reach its later entries; without it the second
			// "security" pass and "audit" would never be called.
			pFilterChain.doFilter(pRequest, pResponse);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> pType, Map<String, Object> pAttributes, String pFilterName)
	{
		// The map may be null where getAttribute and setAttribute are never called, as for the
		// filter config and the response.
		return (T) Proxy.newProxyInstance(pType.getClassLoader(), new Class<?>[] { pType }, (p, m, a) -> {
			switch (m.getName())
			{
			case "getAttribute":
				return pAttributes.get(a[0]);
			case "setAttribute":
				pAttributes.put((String) a[0], a[1]);
				return null;
			case "getFilterName":
				return pFilterName;
			default:
				// Any method other than these three fails at once, so a filter that calls
				// something else on a request, response or config breaks the test instead of
				// silently getting a default value.
				throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	private static RecordingFilter init(RecordingFilter pFilter, String pName) throws ServletException
	{
		pFilter.init(proxy(FilterConfig.class, null, pName));
		return pFilter;
	}

	/** A chain that passes the request through the given filters in turn, then ends. */
	private static FilterChain chain(SnpsOncePerRequestFilter... pFilters)
	{
		return new FilterChain()
		{
			// Each call uses up one entry. For chain(security, security, audit), indexes 0, 1 and
			// 2 are called in that order, and the call after the last returns, which ends the
			// request.
			private int mNext = 0;

			public void doFilter(ServletRequest pRequest, ServletResponse pResponse) throws IOException, ServletException
			{
				if (mNext < pFilters.length)
					pFilters[mNext++].doFilter(pRequest, pResponse, this);
			}
		};
	}

	@Test
	void runsItsWorkOncePerRequestAndFilterName() throws Exception
	{
		RecordingFilter security = init(new RecordingFilter(), "security");
		RecordingFilter audit = init(new RecordingFilter(), "audit");
		// The request gets a real map, so an attribute set during the first pass is still there on
		// the second.
		HttpServletRequest request = proxy(HttpServletRequest.class, new HashMap<String, Object>(), null);
		HttpServletResponse response = proxy(HttpServletResponse.class, null, null);

		// The same request passes the "security" filter twice (e.g. again on a forward) and then
		// another instance, named "audit".
		chain(security, security, audit).doFilter(request, response);

		// "security" appears once although it was passed twice, while the second instance, with
		// another name, still does its work.
		assertEquals(Arrays.asList("security", "audit"), mWork);
	}

	@Test
	void refusesNonHttpRequests() throws Exception
	{
		RecordingFilter filter = init(new RecordingFilter(), "security");
		// A plain ServletRequest proxy, which the filter cannot use as an HttpServletRequest. The
		// empty chain would simply return if it were ever reached.
		ServletRequest request = proxy(ServletRequest.class, new HashMap<String, Object>(), null);
		assertThrows(ServletException.class,
				() -> filter.doFilter(request, proxy(HttpServletResponse.class, null, null), chain()));
	}
}
