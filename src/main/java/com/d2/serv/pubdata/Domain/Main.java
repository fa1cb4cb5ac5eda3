package com.d2.serv.pubdata.Domain;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Main {


	
	public static void main(String[] args) throws Exception {
    	NIOPubDataServer server = new NIOPubDataServer();
    	// Without the listening port there is nothing to serve, so the program stops.
    	if (!server.StartServer())
    		System.exit(1);
    	
    	BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
    	String cmd;
    	while(true){
    		cmd = rdr.readLine();
    		if(cmd == null)
    			break;	// end of input: no console, the server runs on
    		if(cmd.equals("close")){
    			server.closeServer(2);
    			break;
    		}
    	}
	}
}
