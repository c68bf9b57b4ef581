[when]Always=eval(true)
[then]Mark {name} fired=System.setProperty("fired.{name}", Thread.currentThread().getName()); System.out.println("Rule {name} fired");
