package com.dortevio.cd.sales.client2.utils;

public class SPCookieStore {
}
