package com.lvrenyang.dsserialport;

public final class R {
	private R() {
	}
}
