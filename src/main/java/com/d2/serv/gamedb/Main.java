package com.d2.serv.gamedb;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Main {
    protected static final String SERVER_PREFIX = "gamedb";

    public static void main(String[] args) throws Exception {
        NIOGamedbServer server = new NIOGamedbServer();

        // Without the listening port there is nothing to serve, so the program stops.
        if (!server.StartServer())
            System.exit(1);

        BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
        String cmd;
        // The server runs on its own threads. This loop only waits for the exact console command
        // "close" before shutting down. At the end of input (no console) the server runs on.
        do {
            cmd = rdr.readLine();
            if (cmd == null)
                return;
        } while (!cmd.equals("close"));
        
        server.CloseServer(1);
    }
}
