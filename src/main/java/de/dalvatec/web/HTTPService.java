/*
 * Small HTTP helpers built on java.net and Apache HttpClient: reading a page as lines, fetching
 * its first line, copying a remote file into a local folder, and posting multipart or form data.
 * The methods share no state, and each one opens its own connection. The boolean methods return
 * true on failure and false on success. copyFromURL and sendFileToURL also append a trace to the
 * caller's StringBuffer.
 */
package de.dalvatec.web;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HTTPService {

    /**
     * Maps each non-blank response line to its zero-based line number. Blank lines still advance
     * the count, and a repeated line keeps its last number, so "a", "", "b", "a" gives a=3 and
     * b=2. On an error the stack trace is printed and the lines read so far are returned.
     */
    public Map readFromURL(String httpaddress) {
        Map result = new HashMap() ;
        try {
            URL url = new URL(httpaddress);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(
                url.openStream()));

            String str;
            int i=0;
            while ((str = in.readLine()) != null) {
                if (str != null && str.trim().length() > 0) {
                    result.put(str, new Integer(i));
        
                } 
                i++;
            }

            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns only the first response line, or null when the response is empty or the request
     * fails.
     */
    public String execute(String httpaddress) {
        String result = null;
        try {
            URL url = new URL(httpaddress);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(
                url.openStream()));

            int i=0;
            result=in.readLine();
 
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    public boolean copyFromURL(String httpaddress, String localaddress, String filename, StringBuffer prot) {
        try {
            URL url = new URL(httpaddress+"/"+filename);
            URLConnection conn = url.openConnection();                        

            //extrahieren des filenamens
            prot.append("copyFromURL: "+httpaddress+"/"+filename+"\n");
            // The basename after the last slash or backslash is only written to the trace; the
            // saved file keeps the full relative filename.
            int pos1 = filename.lastIndexOf("/");
            int pos2 = filename.lastIndexOf("\\");
            int pos = pos1 > pos2 ? pos1 : pos2;
            String basename = filename;
            if (pos > 0) {
                basename = filename.substring(pos + 1);
            }
            prot.append("basename: "+basename+"\n");

            File baseDir = new File(localaddress+File.separator);
            // The target path is checked against localaddress before the body is read, so a
            // filename that resolves outside that folder, e.g. through "..", ends in the failure
            // result.
            if (!isInside(baseDir, new File(localaddress+File.separator+filename))) {
                throw new IOException("Invalid file name: "+filename);
            }

            //objekte erzeugen
            DataInputStream in = null;
            DataOutputStream out = null;
            File outFile = null;
            
            //connect, lesen bis zum Ende: ein Server muss die Laenge nicht angeben (chunked)
            in = new DataInputStream(conn.getInputStream());
            // The whole body is read into memory up to end of stream, so no Content-Length is
            // needed, as with chunked replies, but a large file takes its full size in heap.
            byte[] data = in.readAllBytes();
            int filesize = data.length;

            //output-datei im lokalen verzeichnis erzeugen
            outFile = new File(localaddress+File.separator+filename);
            // Missing parent folders of a nested filename are created here; for a plain name the
            // parent is localaddress itself.
            outFile.getParentFile().mkdirs();
            out = new DataOutputStream(new FileOutputStream(outFile));

            //datei schreiben
            out.write(data,0,filesize);

            //streams schliessen
            in.close();
            out.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Here true signals failure, and the false at the end signals success.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The added separator stops a sibling folder that shares the prefix, like /data2 for
        // /data, from passing.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Posts the given multipart entity and records the request line, status line and response
     * entity details in prot. The status code does not affect the result; only an exception makes
     * it true.
     */
    public boolean sendFileToURL(String httpaddress, MultipartEntity reqEntity, StringBuffer prot) {
    	prot.append("sendFileToURL: executing request "+httpaddress+"\n");
        boolean result = false;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(httpaddress);
            httppost.setEntity(reqEntity);

            prot.append("executing request " + httppost.getRequestLine()+"\n");
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            prot.append("----------------------------------------\n");
            prot.append(response.getStatusLine()+"\n");
            if (resEntity != null) {
                prot.append("Response content length: " + resEntity.getContentLength()+"\n");
                // toString logs the entity object's description, not the response body.
                prot.append("Response content: " + resEntity.toString()+"\n");
                prot.append("Chunked?: " + resEntity.isChunked()+"\n");
            }
            // Consuming the entity reads it to its end, which releases the connection's resources.
            EntityUtils.consume(resEntity);
        } catch (Exception e) {
            System.err.println("ERROR executing request ");
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * Posts username, password and a fixed dir value as a URL-encoded form and echoes every
     * response line to standard output. Returns true if anything throws.
     */
    public boolean sendStreamToURL(String httpaddress, String username, String password) {
        try {
            URL url = new URL(httpaddress);
            URLConnection urlConn = url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty(
                "Content-Type", "application/x-www-form-urlencoded");

            //Output-Stream to servlet
            DataOutputStream output = new DataOutputStream(
                urlConn.getOutputStream());
            // The one-argument URLEncoder.encode uses the platform's default charset.
            String content =
                "username=" + URLEncoder.encode(username)+"&"+
                "password=" + URLEncoder.encode(password)+
                "&dir=" + URLEncoder.encode("2011");
            // The body is written and closed before getInputStream is called, which sends the
            // request and waits for the reply.
            output.writeBytes(content);
            output.flush();
            output.close();

            //input-stream from servlet
            DataInputStream input = new DataInputStream( urlConn.getInputStream() );
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String str;
            while ( null != ((str = in.readLine())) ) {
                System.out.println(str); 
            } 
            input.close();
        } catch (Exception e) {
            System.err.println("ERROR executing request ");
            e.printStackTrace();
            return true;
        }
        return false;
    }
}
