package com.taltator.addapptr.module;

final class IDFAcodec {
	
	private static final String coder = "oNy16IVpCkjG8auTxw0e4Bz53*mcbQlD(OsKi~nrZh9vqU2Ag_fLYJEXHFWR7tSP";
	
    static String encode_idfa(String idfa) {
		char[] output = new char[1024];
		
		
	    int counter;
	    int i = 0;
	    int oi = 0;
	    // bit mask walking through the low 8 bits of each input char
	    char b = '\u0001';
	    int symbol;
	    while(i < idfa.length()) {
	        symbol = 0;
	        for (counter = 0; counter < 6; counter++){	            
	            if ((idfa.charAt(i) & b) != 0) {
	                symbol = symbol | (1 << counter);
	            }
	            if (b == '\u0080') {
	                b = '\u0001';
	                i++;
	            } else {
	                b <<= 1;
	            }
	        }
	        output[oi++] = coder.charAt(symbol);
	    }
	    output[oi] = '\0';
		return new String(output).split("\0")[0];
	}
}
