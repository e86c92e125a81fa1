// Stand-in for the bank's SFTP server, on Apache MINA SSHD: serves one folder over SFTP on a
// loopback port to one user and password.
//   BankSftpServer <port> <folder> <user> <password>
package bank.sftp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class BankSftpServer {
    /** Starts the server; port 0 takes a free port, which getPort() then tells. */
    public static SshServer start(int port, Path folder, String user, String password) throws IOException {
        Files.createDirectories(folder);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        SshServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
        System.out.println("SFTP stand-in on localhost:" + server.getPort() + " serving " + args[1]);
        Thread.currentThread().join();
    }
}
