package com.dorsavo.common.live;

public interface SessionFactory {

	public abstract ProxySession createSession();

}
