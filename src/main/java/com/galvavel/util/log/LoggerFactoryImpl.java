package com.galvavel.util.log;

public class LoggerFactoryImpl extends LoggerFactory {
	@Override
	public Logger getLogger(final String name) {
		AndroidLogger logger = new AndroidLogger(name);
		return logger;
	}
}
