/*
 * Names the three run modes; start dispatches the current constant to the matching NekoVars setup
 * call.
 */
package neko.NekoTypes.enums;

import neko.NekoVars;

public enum RunningType {
  Dev,
  Test,
  Prod;

  public void start() {
    switch(this) {
      case Dev -> NekoVars.dev();
      case Test -> NekoVars.test();
      case Prod -> NekoVars.prod();
    }
  }

  
}
