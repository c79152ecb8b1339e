// The start: runs AndroidLauncher on the Phone stand-in as a player would, one action a line from
// the file named by -Dplay.input (or standard input), and prints what the player sees after each:
//   tap X Y | tilt X Y | back | wait SECONDS | click TEXT-OR-ID | quit
// What the game and Robolectric write to System.out and System.err goes, as on a phone, to the
// log that the player does not see: here, nowhere.
package com.bellelin.rollingball.phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class Play {

    public static void main(String[] args) {
        PrintStream screen = System.out;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            screen.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        PrintStream screen = System.out;
        System.setOut(System.err);
        String input = System.getProperty("play.input", "");
        BufferedReader reader = new BufferedReader(input.isEmpty() ? new InputStreamReader(System.in) : new FileReader(input));
        Phone phone = new Phone();
        screen.println(phone.describe());
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String[] numbers = words.length > 1 ? words[1].split("\\s+") : new String[0];
            screen.println("> " + line.trim());
            switch (words[0]) {
                case "tap":
                    phone.tap(Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]));
                    break;
                case "tilt":
                    phone.tilt(Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]));
                    break;
                case "back":
                    phone.back();
                    break;
                case "wait":
                    phone.waitSeconds(Double.parseDouble(numbers[0]));
                    break;
                case "click":
                    if (!phone.click(words[1])) {
                        screen.println("no such button: " + words[1]);
                    }
                    break;
                case "quit":
                    return;
                case "":
                    continue;
                default:
                    screen.println("unknown action: " + words[0]);
            }
            screen.println(phone.describe());
        }
    }
}
