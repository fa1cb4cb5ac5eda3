package com.d2.serv.game.Kernel.Kernel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Main
{
    protected static final String SERVER_PREFIX = "game";

    public static void main(String[] args) throws Exception {
        NIOGameServer server = new NIOGameServer();
        server.ServerStart();
        BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));

        String cmd;
        // Blocks the main thread on console input until a line reading "close" arrives, then shuts
        // the server down. At the end of input (no console) the server runs on.
        do {
            cmd = rdr.readLine();
            if(cmd == null) return;
        } while(!cmd.equals("close"));
        server.closeServer(1);
    }
}
