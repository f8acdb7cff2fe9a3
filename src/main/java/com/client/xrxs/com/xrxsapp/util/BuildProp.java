/*
 * Loads the system partition's build.prop into a Properties table when an instance is built and
 * answers lookups with a caller-given default; getInstance builds a fresh instance, so each call
 * rereads the file and passes on any IOException.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {

  private final Properties props;

  private BuildProp() throws IOException {
    props = new Properties();
    try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(),
        "build.prop"))) {
      props.load(in);
    }
  }
  public static BuildProp getInstance() throws IOException {
    return new BuildProp();
  }

  public String getProperty(String name, String defaultVal) {
    return props.getProperty(name, defaultVal);
  }
}
