/*
 * Single place for the base server URI; VersionManager appends its endpoint path to it.
 */
package com.soldalio.verificationlibrary;

/**
 * 这个类的目的是集中配置所有的地址.
 */
class Server {
    public static final String mServerUri = "https://license-server.example:9090/lcservice";
}
