package com.dorsavo.common.live;

import java.io.IOException;

public interface ProxySession {

	public abstract ResponseBody open() throws IOException;

	public abstract void release();

}
