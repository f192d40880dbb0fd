// Stand-in for the receipt printer (a device): listens on a TCP port and prints what it receives.
// Run: java stubs/PrinterStub.java [port]
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Printer stand-in on port " + port);
            while (true) try (Socket s = server.accept()) {
                System.out.write(s.getInputStream().readAllBytes());
                System.out.flush();
            }
        }
    }
}
