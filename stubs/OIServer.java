// Stand-in for the OI server that multicasts open-interest packets to OIAdapter. Each line it reads on standard
// input ("token,oi token,oi ...") goes out as one packet (little-endian, as OIAdapter reads it): short transCode,
// short size of the records, short noOfRecords, then per record int token, int oi. Sent on the loopback interface.
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OIServer {

	private static final Logger log = LoggerFactory.getLogger(OIServer.class);

	// code of the OI packet; OIAdapter only logs it
	public static final short OI_TRANS_CODE = 1;

	public static byte[] packet(String line) {
		String[] records = line.trim().split("\\s+");
		ByteBuffer buffer = ByteBuffer.allocate(6 + 8 * records.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(OI_TRANS_CODE).putShort((short) (8 * records.length)).putShort((short) records.length);
		for (String record : records) {
			String[] tokenOi = record.split(",");
			buffer.putInt(Integer.parseInt(tokenOi[0])).putInt(Integer.parseInt(tokenOi[1]));
		}
		return buffer.array();
	}

	public static void send(MulticastSocket socket, String group, int port, String line) throws Exception {
		byte[] data = packet(line);
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(group), port));
		log.info("sent " + data.length + " bytes: " + line);
	}

	/** args: group port, e.g. 233.1.2.5 36378 */
	@SuppressWarnings("deprecation")
	public static void main(String[] args) throws Exception {
		try (MulticastSocket socket = new MulticastSocket()) {
			socket.setInterface(InetAddress.getLoopbackAddress());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isBlank()) {
					send(socket, args[0], Integer.parseInt(args[1]), line);
				}
			}
		}
	}
}
