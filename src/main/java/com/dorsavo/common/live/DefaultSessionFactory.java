package com.dorsavo.common.live;

class DefaultSessionFactory implements SessionFactory {

	@Override
	public ProxySession createSession() {
		return new DefaultProxySession();
	}
}
