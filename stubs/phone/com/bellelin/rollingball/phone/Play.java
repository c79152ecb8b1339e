// The start: runs AndroidLauncher on the Phone stand-in as a player would, one action a line from
// the file named by -Dplay.input (or standard input), and prints what the player sees after each:
//   tap X Y | tilt X Y | back | wait SECONDS | click TEXT-OR-ID | quit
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

@RunWith(RobolectricTestRunner.class)
public class Play {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String input = System.getProperty("play.input", "");
        BufferedReader reader = new BufferedReader(input.isEmpty() ? new InputStreamReader(System.in) : new FileReader(input));
        Phone phone = new Phone();
        System.out.println(phone.describe());
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String[] numbers = words.length > 1 ? words[1].split("\\s+") : new String[0];
            System.out.println("> " + line.trim());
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
                        System.out.println("no such button: " + words[1]);
                    }
                    break;
                case "quit":
                    return;
                case "":
                    continue;
                default:
                    System.out.println("unknown action: " + words[0]);
            }
            System.out.println(phone.describe());
        }
    }
}
