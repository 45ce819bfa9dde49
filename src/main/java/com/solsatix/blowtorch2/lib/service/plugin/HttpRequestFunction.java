/*
 * Checks the arguments of a Lua HttpRequest call and hands the request to the owning Connection,
 * returning either the request id as a number or an error string. Arguments in stack slots 2 to 5
 * are method, url, body and callback name. An optional table in slot 6 supplies headers and a
 * redirect flag, which readOptions parses into an Options holder. Checks run in a fixed order
 * (argument types, HttpRequestCall.rejection, options, header rejection, then the connection), so
 * the first failure decides the message.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import com.solsatix.blowtorch2.lib.http.HttpRequestCall;
import com.solsatix.blowtorch2.lib.service.Connection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class HttpRequestFunction extends JavaFunction {
	Plugin plugin;

	public HttpRequestFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	/**
	 * Compares the raw Lua type instead of asking for a conversion, so a number passed where text
	 * is expected is rejected rather than turned into a string.
	 */
	private static boolean isLuaString(LuaObject object) {
		return object != null && object.type() == LuaState.LUA_TSTRING.intValue();
	}

	private static String text(LuaObject object) {
		if (!isLuaString(object))
			return null;
		return object.getString();
	}

	/**
	 * Returns null when no options were given or all were valid, otherwise an error text. The
	 * finally block puts the stack top back to its entry height on every path, including the early
	 * returns from inside the headers loop.
	 */
	private String readOptions(Options options) {
		if (L.getTop() < 6 || L.isNil(6))
			return null;
		if (!L.isTable(6))
			return "options must be a table";

		int top = L.getTop();
		try {
			L.getField(6, "headers");
			int headersIndex = L.getTop();
			if (!L.isNil(headersIndex)) {
				if (!L.isTable(headersIndex))
					return "options.headers must be a table";
				options.headers = new LinkedHashMap<String, String>();
				// Standard next iteration: a nil key starts the walk, and each step leaves the key
				// at -2 and the value at -1. Popping only the value keeps the key for the
				// following step.
				L.pushNil();
				while (L.next(headersIndex) != 0) {
					int valueType = L.type(-1);
					int keyType = L.type(-2);
					// Number values are accepted and read back as text by toString, so a header
					// value of 30 is stored as "30".
					if (keyType != LuaState.LUA_TSTRING.intValue()
							|| (valueType != LuaState.LUA_TSTRING.intValue()
							&& valueType != LuaState.LUA_TNUMBER.intValue()))
						return "options.headers names and values must be strings";
					options.headers.put(L.toString(-2), L.toString(-1));
					L.pop(1);
				}
			}

			// Drops the headers table so that -1 after getField refers to the followRedirects
			// field.
			L.setTop(top);
			L.getField(6, "followRedirects");
			if (L.isBoolean(-1))
				options.followRedirects = L.toBoolean(-1);
			else if (!L.isNil(-1))
				return "options.followRedirects must be true or false";
			return null;
		} finally {
			L.setTop(top);
		}
	}

	public int execute() {
		LuaObject methodObject = getParam(2);
		LuaObject urlObject = getParam(3);
		LuaObject bodyObject = getParam(4);
		LuaObject callbackObject = getParam(5);
		String method = text(methodObject);
		if (urlObject != null && !urlObject.isNil() && !isLuaString(urlObject)) {
			L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: url must be a string");
			return 1;
		}
		String url = text(urlObject);
		byte[] bodyBytes = null;
		if (bodyObject != null && !bodyObject.isNil()) {
			if (!isLuaString(bodyObject)) {
				L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: body must be a string");
				return 1;
			}
			bodyBytes = bodyObject.getBytes();
		}
		if (callbackObject != null && !callbackObject.isNil() && !isLuaString(callbackObject)) {
			L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: function name must be a string");
			return 1;
		}
		String callback = text(callbackObject);

		String error = HttpRequestCall.rejection(method, url, bodyBytes, callback);
		Options options = new Options();
		if (error == null)
			error = readOptions(options);
		if (error == null)
			error = HttpRequestCall.headerRejection(options.headers);
		if (error != null) {
			L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: " + error);
			return 1;
		}
		if (!(plugin.getParentCallback() instanceof Connection)) {
			L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: no connection");
			return 1;
		}

		Integer id = ((Connection) plugin.getParentCallback()).startHttpRequest(plugin, HttpRequestCall.canonicalMethod(method),
				url.trim(), bodyBytes, options.headers, options.followRedirects, callback);
		// A null id from the connection is reported with the same message as a missing connection.
		if (id == null) {
			L.pushString("Function: HttpRequest(string,string,string,string[,table]) Error: no connection");
			return 1;
		}
		L.pushNumber(id);
		return 1;
	}

	/**
	 * Defaults apply when the options table is absent: headers stay null and redirects are
	 * followed.
	 */
	public static final class Options {
		Map<String, String> headers;
		boolean followRedirects = true;
	}
}
