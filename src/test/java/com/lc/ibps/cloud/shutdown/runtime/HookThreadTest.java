/*
 * Runs the shutdown hook directly against an in-memory SMTP server and checks the mail it sends.
 * It then stops that server to check that a failed send leaves no attachment behind.
 */
package com.lc.ibps.cloud.shutdown.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.extra.mail.MailException;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lc.ibps.cloud.config.ApplicationConfig;

import java.io.File;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.test.util.ReflectionTestUtils;

class HookThreadTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Test
	void mailsEachRecipientOnShutdown() throws Exception {
		ApplicationConfig appConfig = new ApplicationConfig();
		ReflectionTestUtils.setField(appConfig, "name", "demo");
		ReflectionTestUtils.setField(appConfig, "port", "8081");

		new HookThread(appConfig).run();

		MimeMessage[] messages = greenMail.getReceivedMessages();
		// A message with two recipients arrives as two delivered copies, one per mailbox, so the
		// expected count is two.
		assertEquals(2, messages.length);
		assertEquals("ops@localhost, dev@localhost", InternetAddress.toString(messages[0].getAllRecipients()));
		// ipAddress was never set, so the subject shows null between the name and the port.
		assertTrue(messages[0].getSubject().contains(":demo:null:8081"));
		Part attachment = ((Multipart) messages[0].getContent()).getBodyPart(1);
		assertEquals(Part.ATTACHMENT, attachment.getDisposition());
	}

	@Test
	void removesTheAttachmentWhenTheMailFails() {
		greenMail.stop();
		FileUtil.mkdir("/tmp/stack/");
		String[] before = new File("/tmp/stack/").list();

		assertThrows(MailException.class, () -> new HookThread(new ApplicationConfig()).run());
		// The directory listing must match the one taken before the run, so any attachment written
		// there must have been deleted after the failure.
		assertArrayEquals(before, new File("/tmp/stack/").list());
	}
}
